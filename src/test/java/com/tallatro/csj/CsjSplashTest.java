/*
 * Robolectric tests for the two splash screens, covering the first-run privacy dialog and every
 * route shown to HomeActivity. Each test either seeds the "is_show_private" preference through
 * agree() before building the activity, or leaves it unset to get the dialog. It then drives the
 * main looper. assertWentHome checks that HomeActivity was the next started activity and that the
 * splash is finishing.
 */
package com.tallatro.csj;

import android.app.Activity;
import android.os.Looper;

import com.baidu.mapapi.SDKInitializer;
import com.tallatro.AppTestBase;
import com.tallatro.mockgps.HomeActivity;
import com.tallatro.mockgps.R;
import com.tallatro.utils.SharedPreUtils;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;

import java.time.Duration;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

public class CsjSplashTest extends AppTestBase {

    private static void agree() {
        SharedPreUtils.getInstance().putString("is_show_private", "1");
    }

    private void assertWentHome(Activity a) {
        assertEquals(HomeActivity.class.getName(), nextStarted().getComponent().getClassName());
        assertTrue(a.isFinishing());
    }

    /** First run: the privacy dialog; its agree button stores the flag and opens Home, decline only closes. */
    private void privacyDialog(Class<? extends Activity> c) {
        Activity a = Robolectric.buildActivity(c).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(texts(dialog()).contains("《隐私政策》"));
        // Declining must finish the splash without starting any activity.
        dialog().findViewById(R.id.tv_no).performClick();
        assertTrue(a.isFinishing());
        assertNull(nextStarted());

        a = Robolectric.buildActivity(c).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        // Clears the map SDK's consent flag, so only the agree click can set it again before
        // initialize is called.
        SDKInitializer.setAgreePrivacy(app, false);
        dialog().findViewById(R.id.tv_yes).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // Any non-empty value counts as the stored flag, not only "1".
        assertNotEquals("", SharedPreUtils.getInstance().getString("is_show_private", ""));
        SDKInitializer.initialize(app); // the map SDK was told of the consent
        assertWentHome(a);
    }

    @Test
    public void adSplashFirstRunAsksPrivacy() {
        privacyDialog(CsjAdSplashActivity.class);
    }

    @Test
    public void adSplashWithoutAdGoesHome() {
        agree();
        // With the flag already stored, no dialog appears, so the splash itself is expected to
        // pass consent to the map SDK before initialize runs.
        SDKInitializer.setAgreePrivacy(app, false);
        CsjAdSplashActivity a = Robolectric.buildActivity(CsjAdSplashActivity.class).setup().get();
        assertNull(dialog());
        SDKInitializer.initialize(app);
        shadowOf(Looper.getMainLooper()).idle();
        assertWentHome(a);
    }

    @Test
    public void splashThreeFirstRunAsksPrivacy() {
        privacyDialog(CsjSplashActivityThree.class);
    }

    @Test
    public void splashThreeWaitsTwoSecondsInFirstDay() {
        agree();
        CsjSplashActivityThree a = Robolectric.buildActivity(CsjSplashActivityThree.class).setup().get();
        // idleFor advances the looper clock. At 1900 ms nothing has started yet; the extra 100 ms
        // reaches 2000 ms and triggers the move to Home.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1900));
        assertNull(nextStarted());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        assertWentHome(a);
    }

    @Test
    public void splashThreeAfterFirstDayGoesHomeWhenNoAdLoads() {
        agree();
        // An install time 25 hours back puts this run past the first day, so the ad path is taken.
        // With no ad loaded, a single idle is enough to reach Home.
        SharedPreUtils.getInstance().putString("install_time", String.valueOf(System.currentTimeMillis() - 25 * 3600_000L));
        CsjSplashActivityThree a = Robolectric.buildActivity(CsjSplashActivityThree.class).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        assertWentHome(a);
    }

    @Test
    public void splashThreeReturningFromStopGoesHome() {
        agree();
        ActivityController<CsjSplashActivityThree> c = Robolectric.buildActivity(CsjSplashActivityThree.class).setup();
        // Stopping alone starts nothing. Coming back through restart, start and resume is what
        // sends it to Home.
        c.pause().stop();
        assertNull(nextStarted());
        c.restart().start().resume();
        assertWentHome(c.get());
    }
}
