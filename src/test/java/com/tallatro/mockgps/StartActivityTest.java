/*
 * Checks how the start screen reacts to which permissions are already granted. With only fine
 * location and Wi-Fi state granted, it asks for the rest, shows the start button and waits for a
 * tap with no timer. With all five granted, it asks nothing, shows the second button instead and
 * opens home by itself after two seconds.
 */
package com.tallatro.mockgps;

import android.Manifest;
import android.content.pm.PackageManager;
import android.os.Looper;
import android.view.View;

import com.tallatro.AppTestBase;

import org.junit.Test;
import org.robolectric.Robolectric;

import java.time.Duration;
import java.util.Arrays;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

public class StartActivityTest extends AppTestBase {

    @Test
    public void missingPermissionsAreAskedAndStartButtonOpensHome() {
        // Pre-granted permissions must be left out of the request, which the assertion on fine
        // location checks.
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_WIFI_STATE);
        StartActivity a = Robolectric.buildActivity(StartActivity.class).setup().get();
        String[] asked = shadowOf(a).getLastRequestedPermission().requestedPermissions;
        assertTrue(Arrays.asList(asked).containsAll(Arrays.asList(Manifest.permission.ACCESS_COARSE_LOCATION,
                Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_PHONE_STATE)));
        assertFalse(Arrays.asList(asked).contains(Manifest.permission.ACCESS_FINE_LOCATION));
        // Robolectric records the permission request as a started activity with this action, so it
        // is consumed here and later checks see only later starts.
        assertEquals(PackageManager.ACTION_REQUEST_PERMISSIONS, nextStarted().getAction());
        View start = a.findViewById(R.id.startButton);
        assertEquals(View.VISIBLE, start.getVisibility());
        // Five idle seconds with nothing started prove that the partial-permission path has no
        // automatic timer.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(5));
        assertNull(nextStarted());
        start.performClick();
        assertEquals(HomeActivity.class.getName(), nextStarted().getComponent().getClassName());
        assertTrue(a.isFinishing());
    }

    @Test
    public void allGrantedGoesHomeAfterTwoSeconds() {
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION,
                Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.ACCESS_WIFI_STATE,
                Manifest.permission.READ_PHONE_STATE);
        StartActivity a = Robolectric.buildActivity(StartActivity.class).setup().get();
        assertNull(shadowOf(a).getLastRequestedPermission());
        assertEquals(View.GONE, a.findViewById(R.id.startButton).getVisibility());
        assertEquals(View.VISIBLE, a.findViewById(R.id.startButton2).getVisibility());
        // 1900 ms followed by 100 ms brackets the two-second delay: nothing has started just
        // before it, and home has started once it is reached.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1900));
        assertNull(nextStarted());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        assertEquals(HomeActivity.class.getName(), nextStarted().getComponent().getClassName());
    }
}
