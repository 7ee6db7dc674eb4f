/*
 * Covers the permission status screen and the developer-mode tutorial screen. PermisActivity
 * derives each status from a pair of permissions and shows the battery-optimisation state,
 * re-reading both on resume; its buttons open system settings for this package. IntroActivity
 * marks its developer step from the global development setting and its mock step from how
 * addTestProvider behaves. MockRefusal makes that call throw SecurityException with the text in
 * refusal. refusal is static and shared across tests, so the intro test sets it before each check
 * and clears it afterwards.
 */
package com.tallatro.mockgps;

import android.Manifest;
import android.app.SearchManager;
import android.content.Context;
import android.content.Intent;
import android.location.LocationManager;
import android.os.Bundle;
import android.os.PowerManager;
import android.provider.Settings;
import android.view.View;
import android.widget.TextView;

import com.tallatro.AppTestBase;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowLocationManager;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@Config(shadows = PermisIntroTest.MockRefusal.class)
public class PermisIntroTest extends AppTestBase {

    /** Android refusing a test provider with the given message (null: allowed). */
    @Implements(LocationManager.class)
    public static class MockRefusal extends ShadowLocationManager {
        /**
         * This is static because Robolectric creates the shadow instance itself. When it is null,
         * addTestProvider returns without doing anything.
         */
        static String refusal;

        @Implementation
        protected void addTestProvider(String name, boolean a, boolean b, boolean c, boolean d, boolean e,
                                       boolean f, boolean g, int power, int accuracy) {
            if (refusal != null) throw new SecurityException(refusal);
        }
    }

    private static String text(android.app.Activity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    @Test
    public void permisShowsStatusAndOpensSettings() {
        // Only one permission of each pair is granted, so both statuses must still read as not
        // obtained.
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.READ_EXTERNAL_STORAGE);
        ActivityController<PermisActivity> c = Robolectric.buildActivity(PermisActivity.class).setup();
        PermisActivity a = c.get();
        // Each status needs both permissions of its pair.
        assertEquals("未获取", text(a, R.id.tv_pos));
        assertEquals("未获取", text(a, R.id.tv_wenjian));
        // Battery optimisation is not ignored yet, so the install button is visible and the ok
        // marker hidden.
        assertEquals(View.VISIBLE, a.findViewById(R.id.tv_install).getVisibility());
        assertEquals(View.GONE, a.findViewById(R.id.tv_battery_ok).getVisibility());

        a.findViewById(R.id.tv_install).performClick();
        Intent i = nextStarted();
        assertEquals(Settings.ACTION_REQUEST_IGNORE_BATTERY_OPTIMIZATIONS, i.getAction());
        // The request targets this app through a package: URI.
        assertEquals("package:" + app.getPackageName(), i.getDataString());

        // The user grants the rest in settings and comes back.
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_COARSE_LOCATION, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        // The PowerManager shadow now reports this package as ignoring battery optimisations. The
        // pause and resume make the screen re-read permissions and battery state.
        shadowOf((PowerManager) app.getSystemService(Context.POWER_SERVICE)).setIgnoringBatteryOptimizations(app.getPackageName(), true);
        c.pause().resume();
        assertEquals("已获取", text(a, R.id.tv_pos));
        assertEquals("已获取", text(a, R.id.tv_wenjian));
        assertEquals(View.GONE, a.findViewById(R.id.tv_install).getVisibility());
        assertEquals(View.VISIBLE, a.findViewById(R.id.tv_battery_ok).getVisibility());

        a.findViewById(R.id.tv_ok).performClick();
        i = nextStarted();
        assertEquals(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, i.getAction());
        assertEquals("package:" + app.getPackageName(), i.getDataString());
    }

    @Test
    public void introStepsFollowDeviceStateAndOpenSettings() {
        // With the app-selection message, the mock step must stay open and clickable.
        MockRefusal.refusal = "not the mock location app";
        Bundle appData = new Bundle();
        appData.putString("k", "v");
        // The app_data bundle must be passed on to the web search intent, and the test checks this
        // through its "k" entry.
        ActivityController<IntroActivity> c = Robolectric.buildActivity(IntroActivity.class,
                new Intent(app, IntroActivity.class).putExtra("app_data", appData)).setup();
        IntroActivity a = c.get();
        TextView dev = a.findViewById(R.id.tv_open_open);
        TextView mock = a.findViewById(R.id.tv_selct);
        assertEquals("去完成", dev.getText().toString());
        assertTrue(dev.isEnabled());
        assertEquals("去完成", mock.getText().toString());
        assertTrue(mock.isEnabled());

        dev.performClick();
        assertEquals(Settings.ACTION_DEVICE_INFO_SETTINGS, nextStarted().getAction());
        mock.performClick();
        assertEquals(Settings.ACTION_APPLICATION_DEVELOPMENT_SETTINGS, nextStarted().getAction());

        // Back from settings: developer options on; a provider left from before counts as allowed.
        Settings.Global.putInt(app.getContentResolver(), Settings.Global.DEVELOPMENT_SETTINGS_ENABLED, 1);
        // Only the exception message changes between the two resumes, so the mock step's state
        // depends on the message text and not just on the throw.
        MockRefusal.refusal = "gps provider already exists";
        c.pause().resume();
        assertEquals("已完成", dev.getText().toString());
        assertFalse(dev.isEnabled());
        assertEquals("已完成", mock.getText().toString());
        assertFalse(mock.isEnabled());
        // Cleared so the static value does not reach later tests.
        MockRefusal.refusal = null;

        a.findViewById(R.id.tv_search).performClick();
        Intent s = nextStarted();
        assertEquals(Intent.ACTION_WEB_SEARCH, s.getAction());
        assertTrue(s.getStringExtra(SearchManager.QUERY).endsWith("如何打开开发者模式"));
        assertEquals("v", s.getBundleExtra("app_data").getString("k"));
        // no app takes a web search: the tap does nothing
        shadowOf(app).checkActivities(true);
        // With activity checking on, Robolectric fails starts that nothing resolves. The click
        // must not throw, and the screen stays open.
        a.findViewById(R.id.tv_search).performClick();
        assertFalse(a.isFinishing());
    }
}
