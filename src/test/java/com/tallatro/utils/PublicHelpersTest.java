/*
 * Checks two helpers. Address lookup takes longitude before latitude and falls back to a fixed
 * text. The map area screen's prompt to turn on location appears only when both the GPS and the
 * network provider are off.
 */
package com.tallatro.utils;

import android.content.Context;
import android.location.LocationManager;
import android.os.Looper;

import com.tallatro.AppTestBase;
import com.tallatro.views.activitys.MapAreaActivity;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowLocationManager;
import org.robolectric.shadows.ShadowToast;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

public class PublicHelpersTest extends AppTestBase {

    @Test
    public void getAddressTakesLongitudeFirstAndFallsBack() {
        GetAddressUtil util = new GetAddressUtil(app);
        // An in-range position yields the fallback with no toast; latitude 95, beyond the valid
        // ±90, yields the fallback together with an error toast.
        assertEquals("没有该地址", util.getAddress(116.397, 39.909));
        assertNull(toast());
        assertEquals("没有该地址", util.getAddress(116.397, 95.0));
        assertEquals("报错", toast());
    }

    private String mapAreaDialog() {
        Robolectric.buildActivity(MapAreaActivity.class).setup();
        // The prompt is posted to the looper, so the looper is idled before the dialog is read.
        shadowOf(Looper.getMainLooper()).idle();
        return texts(dialog());
    }

    @Test
    public void mapAreaAsksToTurnOnLocationOnlyWhenNoProviderIsOn() {
        ShadowLocationManager lm = shadowOf((LocationManager) app.getSystemService(Context.LOCATION_SERVICE));
        lm.setProviderEnabled(LocationManager.GPS_PROVIDER, false);
        lm.setProviderEnabled(LocationManager.NETWORK_PROVIDER, false);
        assertTrue(mapAreaDialog().contains("定位服务（GPS）未开启"));
        lm.setProviderEnabled(LocationManager.NETWORK_PROVIDER, true);
        assertFalse(mapAreaDialog().contains("定位服务（GPS）未开启"));
    }
}
