/*
 * Checks three measuring screens against fake hardware: battery state from broadcast intents,
 * sound level from a scripted microphone source, and illuminance from a shadow light sensor. Each
 * test also expects the screen to store 1 under its own usage counter in SharedPreUtils.
 * clearAudio runs after every test so that the scripted AudioRecord source cannot feed later
 * tests.
 */
package com.tallatro.mockgps;

import android.Manifest;
import android.content.Context;
import android.content.Intent;
import android.hardware.Sensor;
import android.hardware.SensorManager;
import android.os.BatteryManager;
import android.widget.TextView;

import com.tallatro.AppTestBase;
import com.tallatro.mockgps.utilsactivity.FenbeiActivity;
import com.tallatro.mockgps.utilsactivity.SunshineActivity;
import com.tallatro.net.Constants;
import com.tallatro.utils.SharedPreUtils;

import org.junit.After;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.SensorEventBuilder;
import org.robolectric.shadows.ShadowAudioRecord;
import org.robolectric.shadows.ShadowSensor;

import java.util.Arrays;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class MetersTest extends AppTestBase {

    @After
    public void clearAudio() {
        ShadowAudioRecord.clearSource();
    }

    private static String tv1(android.app.Activity a) {
        return ((TextView) a.findViewById(R.id.tv_1)).getText().toString();
    }

    /**
     * Scale is fixed at 200, so the shown percentage is half the level: 150 shows as 75% and 40 as
     * 20%. Temperature 315 is in tenths of a degree and shows as 31.5°C, and voltage 4012 shows
     * unchanged in mV.
     */
    private static Intent battery(int level, int status, int health) {
        return new Intent(Intent.ACTION_BATTERY_CHANGED).putExtra(BatteryManager.EXTRA_LEVEL, level)
                .putExtra(BatteryManager.EXTRA_SCALE, 200).putExtra(BatteryManager.EXTRA_STATUS, status)
                .putExtra(BatteryManager.EXTRA_TEMPERATURE, 315).putExtra(BatteryManager.EXTRA_VOLTAGE, 4012)
                .putExtra(BatteryManager.EXTRA_HEALTH, health);
    }

    @Test
    public void batteryShowsStickyStateAndLaterChanges() {
        // This intent is sent sticky before the activity exists, so the values shown right after
        // setup must come from the sticky intent returned at registration, not from a later
        // delivery.
        app.sendStickyBroadcast(battery(150, BatteryManager.BATTERY_STATUS_CHARGING, BatteryManager.BATTERY_HEALTH_GOOD));
        BatteryManagerActivity a = Robolectric.buildActivity(BatteryManagerActivity.class).setup().get();
        String shown = texts(a);
        for (String s : new String[]{"75%", "充电中", "31.5°C", "4012mV", "良好"}) assertTrue(shown, shown.contains(s));
        assertEquals(1, SharedPreUtils.getInstance().getInt(Constants.TEST_DIANCHI_TIME, 0));

        // A plain broadcast after setup checks that the receiver stays registered and rewrites the
        // text. waitFor covers delivery through the looper.
        app.sendBroadcast(battery(40, BatteryManager.BATTERY_STATUS_DISCHARGING, BatteryManager.BATTERY_HEALTH_OVERHEAT));
        waitFor(() -> texts(a).contains("20%"));
        assertTrue(texts(a).contains("未充电"));
        assertTrue(texts(a).contains("过热"));
    }

    @Test
    public void fenbeiShowsDbOfMicrophoneSamples() {
        // Every sample 1000: mean square 10^6, so 60 dB.
        ShadowAudioRecord.setSourceProvider(r -> new ShadowAudioRecord.AudioRecordSource() {
            @Override
            public int readInShortArray(short[] data, int offset, int size, boolean blocking) {
                // The source fills exactly the requested range and reports it as read, so every
                // read returns a full buffer of constant samples.
                Arrays.fill(data, offset, offset + size, (short) 1000);
                return size;
            }
        });
        // The record permission is granted before setup, since the screen starts reading samples
        // as it is created.
        shadowOf(app).grantPermissions(Manifest.permission.RECORD_AUDIO);
        ActivityController<FenbeiActivity> c = Robolectric.buildActivity(FenbeiActivity.class).setup();
        waitFor(() -> tv1(c.get()).equals("60.0 dB"));
        assertEquals(1, SharedPreUtils.getInstance().getInt(Constants.TEST_FENBEI_TIME, 0));
        // The lifecycle is run to destroy so the screen stops reading before clearAudio removes
        // the source.
        c.pause().stop().destroy();
    }

    @Test
    public void sunshineShowsLuxOrMissingSensor() {
        // No light sensor is registered yet, so the screen must both show and toast the
        // missing-sensor text.
        SunshineActivity none = Robolectric.buildActivity(SunshineActivity.class).setup().get();
        assertEquals("没有光线传感器", tv1(none));
        assertEquals("没有光线传感器", toast());

        SensorManager sm = (SensorManager) app.getSystemService(Context.SENSOR_SERVICE);
        Sensor light = ShadowSensor.newInstance(Sensor.TYPE_LIGHT);
        // The sensor is added to the manager shadow before the second activity is built so that it
        // is found at creation. The event value 321f is then expected as "321 lux", with no
        // decimals.
        shadowOf(sm).addSensor(light);
        SunshineActivity a = Robolectric.buildActivity(SunshineActivity.class).setup().get();
        shadowOf(sm).sendSensorEventToListeners(SensorEventBuilder.newBuilder(light, new float[]{321f}).build());
        assertEquals("321 lux", tv1(a));
        assertEquals(1, SharedPreUtils.getInstance().getInt(Constants.TEST_GUANG_TIME, 0));
    }
}
