/*
 * Drives the splash screen under Robolectric along three paths: a first run where the privacy
 * dialog appears, its two links open the web screen and agreeing stores consent before home opens;
 * a decline that closes without storing anything; and a returning user who sees the ad layout and
 * is sent home after a short delay. Consent is read through flag() from the is_show_private
 * preference, and each test sets the map SDK's agreement state before building the activity.
 */
package com.tallatro.mockgps;

import android.content.Intent;
import android.os.Looper;
import android.text.Spanned;
import android.text.style.ClickableSpan;
import android.view.View;
import android.widget.TextView;

import com.baidu.mapapi.SDKInitializer;
import com.baidu.mapapi.common.BaiduMapSDKException;
import com.tallatro.AppTestBase;
import com.tallatro.utils.CrashHandlerMine;
import com.tallatro.utils.SharedPreUtils;

import org.junit.Test;
import org.robolectric.Robolectric;

import java.time.Duration;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

public class SplashOnlyActivityTest extends AppTestBase {

    /**
     * An empty string means consent was never stored; any non-empty value counts as agreed in
     * these tests.
     */
    private static String flag() {
        return SharedPreUtils.getInstance().getString("is_show_private", "");
    }

    @Test
    public void firstRunShowsPrivacyDialogWithLinksAndAgreeOpensHome() {
        assertSame(CrashHandlerMine.getInstance(), Thread.getDefaultUncaughtExceptionHandler());
        assertNotEquals("", SharedPreUtils.getInstance().getString("install_time", ""));
        // Clears the map SDK's agreement so the initialize call further down is expected to throw
        // until the user agrees.
        SDKInitializer.setAgreePrivacy(app, false);

        SplashOnlyActivity a = Robolectric.buildActivity(SplashOnlyActivity.class).setup().get();
        // Runs posted main-looper work so the privacy dialog is really showing before its views
        // are read.
        shadowOf(Looper.getMainLooper()).idle();
        View d = dialog().getWindow().getDecorView();
        assertTrue(texts(d).contains("《隐私政策》"));
        TextView content = d.findViewById(R.id.tv_content);
        // Both links are spans inside one text view, and their order (service terms first, then
        // privacy policy) is what the titles array is matched against.
        ClickableSpan[] links = ((Spanned) content.getText()).getSpans(0, content.length(), ClickableSpan.class);
        assertEquals(2, links.length);
        String[] titles = {"服务协议", "隐私政策"};
        for (int i = 0; i < 2; i++) {
            links[i].onClick(content);
            Intent web = nextStarted();
            assertEquals(WebActivity.class.getName(), web.getComponent().getClassName());
            assertEquals(titles[i], web.getStringExtra("title"));
        }
        // Before agreement, initializing the map SDK must still fail, proving that showing the
        // dialog did not grant consent.
        assertThrows(BaiduMapSDKException.class, () -> SDKInitializer.initialize(app));

        d.findViewById(R.id.tv_yes).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertNotEquals("", flag());
        // Succeeds only because tapping agree passed consent on to the SDK; an exception here
        // fails the test.
        SDKInitializer.initialize(app);
        assertEquals(HomeActivity.class.getName(), nextStarted().getComponent().getClassName());
        assertTrue(a.isFinishing());
    }

    @Test
    public void declineClosesWithoutStoringTheFlag() {
        SplashOnlyActivity a = Robolectric.buildActivity(SplashOnlyActivity.class).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        dialog().findViewById(R.id.tv_no).performClick();
        assertTrue(a.isFinishing());
        assertEquals("", flag());
        assertNull(nextStarted());
    }

    @Test
    public void returningUserSeesAdLayoutThenHome() {
        SharedPreUtils.getInstance().putString("is_show_private", "1");
        SharedPreUtils.getInstance().putString(com.tallatro.net.Constants.IS_LOCPER_GET, "1");
        SDKInitializer.setAgreePrivacy(app, false);
        app.onCreate(); // the next process start reads the stored consent
        SDKInitializer.initialize(app);

        SplashOnlyActivity a = Robolectric.buildActivity(SplashOnlyActivity.class).setup().get();
        assertEquals(View.VISIBLE, a.findViewById(R.id.ll_ad).getVisibility());
        assertEquals(View.GONE, a.findViewById(R.id.tv_tip).getVisibility());
        assertNull(dialog());
        // Nothing starts after 1400 ms and home starts within the next 100 ms, so the ad layout
        // stays up for about 1.5 seconds.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1400));
        assertNull(nextStarted());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        assertEquals(HomeActivity.class.getName(), nextStarted().getComponent().getClassName());
        assertTrue(a.isFinishing());
    }
}
