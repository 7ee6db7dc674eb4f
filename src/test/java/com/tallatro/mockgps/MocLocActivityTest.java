/*
 * Tests starting and stopping the mock location feed. TestProviderShadow maps the LocationManager
 * test-provider calls onto Robolectric's own provider simulation. A location set on the test
 * provider becomes the provider's last known location, and removal drops the provider from
 * getAllProviders. Its refused flag makes addTestProvider throw SecurityException. open also
 * checks that creating the screen stores "1" under IS_GO_TO_MOC.
 */
package com.tallatro.mockgps;

import android.content.DialogInterface;
import android.content.Intent;
import android.location.Location;
import android.location.LocationManager;

import androidx.appcompat.app.AlertDialog;

import com.tallatro.AppTestBase;
import com.tallatro.model.HisBean;
import com.tallatro.net.Constants;
import com.tallatro.utils.SharedPreUtils;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowLocationManager;

import java.util.List;
import java.util.Locale;

import io.sgr.geometry.Coordinate;
import io.sgr.geometry.utils.GeometryUtils;

import static org.junit.Assert.*;

@Config(shadows = MocLocActivityTest.TestProviderShadow.class)
public class MocLocActivityTest extends AppTestBase {

    /** Android's test-provider calls, fed into Robolectric's own location shadow. */
    @Implements(LocationManager.class)
    public static class TestProviderShadow extends ShadowLocationManager {
        /**
         * This flag is set on the shadow instance through Shadow.extract. When it is true,
         * addTestProvider throws before any provider is registered.
         */
        boolean refused;

        @Implementation
        protected void addTestProvider(String name, boolean a, boolean b, boolean c, boolean d, boolean e,
                                       boolean f, boolean g, int power, int accuracy) {
            if (refused) throw new SecurityException("not the mock location app");
            // A newly added provider starts disabled, and setTestProviderEnabled then switches it
            // on.
            setProviderEnabled(name, false);
        }

        @Implementation
        protected void setTestProviderEnabled(String name, boolean enabled) {
            setProviderEnabled(name, enabled);
        }

        @Implementation
        protected void setTestProviderLocation(String name, Location location) {
            simulateLocation(name, location);
        }

        @Implementation
        protected void removeTestProvider(String name) {
            removeProvider(name);
        }
    }

    MocLocActivity open() {
        MocLocActivity a = Robolectric.buildActivity(MocLocActivity.class).setup().get();
        assertEquals("1", SharedPreUtils.getInstance().getString(Constants.IS_GO_TO_MOC, ""));
        return a;
    }

    @Test
    public void startFeedsGpsWithWgsPointAndStopRemovesIt() {
        MocLocActivity a = open();
        LocationManager lm = app.getSystemService(LocationManager.class);
        // Both buttons are pressed before any point is chosen to check the guard toasts: start
        // without a point, and stop without a running feed.
        a.findViewById(R.id.fab).performClick();
        assertEquals("请先在地图上选择位置", toast());
        a.findViewById(R.id.fabStop).performClick();
        assertEquals("模拟定位未开始", toast());

        a.findViewById(R.id.bmapView).performClick(); // the map centre, 39.915, 116.404 (GCJ-02)
        a.findViewById(R.id.fab).performClick();
        waitFor(() -> lm.getLastKnownLocation(LocationManager.GPS_PROVIDER) != null);
        assertEquals("模拟定位已开始", toast());
        Location gps = lm.getLastKnownLocation(LocationManager.GPS_PROVIDER);
        // The screen feeds GPS with the WGS-84 form of the GCJ-02 map point. The expected values
        // therefore come from the same gcj2wgs conversion and are compared within 1e-9.
        Coordinate wgs = GeometryUtils.gcj2wgs(new Coordinate(39.915, 116.404));
        assertEquals(wgs.getLat(), gps.getLatitude(), 1e-9);
        assertEquals(wgs.getLng(), gps.getLongitude(), 1e-9);
        // A successful start appends one history entry. Its WGS text ends with the latitude at six
        // decimals, formatted with Locale.US so the separator is a dot.
        List<HisBean> his = HistoryActivity.loadHistory();
        assertEquals(1, his.size());
        assertTrue(his.get(0).getWsginfo().endsWith(String.format(Locale.US, "纬度：%.6f", wgs.getLat())));

        a.findViewById(R.id.fabStop).performClick();
        assertEquals("模拟定位已停止", toast());
        // Stopping removes the test provider, so there is no last known location and GPS is gone
        // from the provider list.
        assertNull(lm.getLastKnownLocation(LocationManager.GPS_PROVIDER));
        assertFalse(lm.getAllProviders().contains(LocationManager.GPS_PROVIDER));
    }

    @Test
    public void refusedMockingShowsSettingsAndTutorialDialog() {
        MocLocActivity a = open();
        LocationManager lm = app.getSystemService(LocationManager.class);
        ((TestProviderShadow) Shadow.extract(lm)).refused = true;
        // Refusal is switched on after open, so creation is unaffected. The start then shows a
        // dialog and writes no history.
        a.findViewById(R.id.bmapView).performClick();
        a.findViewById(R.id.fab).performClick();
        waitFor(() -> dialog() != null);
        AlertDialog d = (AlertDialog) dialog();
        assertTrue(d.isShowing());
        assertTrue(HistoryActivity.loadHistory().isEmpty());

        // A one-slot array lets the polling lambda keep the intent it found, since locals captured
        // by a lambda must be effectively final.
        Intent[] next = new Intent[1];
        d.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        waitFor(() -> (next[0] = nextStarted()) != null);
        assertEquals("android.settings.DEVICE_INFO_SETTINGS", next[0].getAction());
        // The positive button led to device info settings. The negative button must open the
        // IntroActivity tutorial.
        d.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        waitFor(() -> (next[0] = nextStarted()) != null);
        assertEquals(IntroActivity.class.getName(), next[0].getComponent().getClassName());
    }
}
