/*
 * Tests HomeActivity's device-info lines and its user-info load against the stub server in four
 * states: a fresh login, a blocked token, a token the server never issued, and no network or no
 * server. Each test sets the token, through login or directly, before building Home. It then waits
 * on the public isLoadding flag and inspects userInfoOnly, the latest dialog and the latest toast.
 */
package com.tallatro.mockgps;

import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.os.Build;
import android.widget.TextView;

import com.tallatro.AppTestBase;
import com.tallatro.net.Constants;
import com.tallatro.utils.SharedPreUtils;
import com.tallatro.views.activitys.LoginTwoActivity;

import org.junit.Test;
import org.robolectric.Robolectric;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

/** Home's device line and the user info it loads from the server. */
public class HomeActivityTest extends AppTestBase {

    private HomeActivity home() {
        return Robolectric.buildActivity(HomeActivity.class, new Intent()).setup().get();
    }

    private static String message(Dialog d) {
        return ((TextView) d.findViewById(android.R.id.message)).getText().toString();
    }

    @Test
    public void showsDeviceLineAndLoadsUserInfo() throws Exception {
        login("13800005001");
        HomeActivity home = home();
        assertEquals(Build.BRAND + " " + Build.MODEL, ((TextView) home.findViewById(R.id.tv_BRAND_MODEL)).getText().toString());
        // The second line joins the board name, the processor count from the JVM runtime and the
        // SDK level.
        assertEquals("主板: " + Build.BOARD + " CPU: " + Runtime.getRuntime().availableProcessors() + "核 sdk:" + Build.VERSION.SDK_INT,
                ((TextView) home.findViewById(R.id.tv_other)).getText().toString());
        // isLoadding turns false when the user-info request ends, whatever the outcome, so every
        // test waits on it before checking results.
        waitFor(() -> !home.isLoadding);
        assertTrue(home.userInfoOnly.getUserno().startsWith("用户："));
        // A fresh login is unpaid, so can_use is 0.
        assertEquals(0, home.userInfoOnly.getCan_use());
        assertNull(dialog());
    }

    @Test
    public void blockedAccountGetsDialogAndNoInfo() throws Exception {
        // block() makes the server refuse this token. Home must then keep userInfoOnly null and
        // leave the refusal dialog on screen.
        server.block(login("13800005002"));
        HomeActivity home = home();
        waitFor(() -> !home.isLoadding);
        assertEquals("该账号被禁止登录，24小时候恢复。", message(dialog()));
        assertNull(home.userInfoOnly);
        assertTrue(dialog().isShowing());
    }

    @Test
    public void expiredTokenIsClearedAndLoginOpens() {
        // A token the server never issued makes it answer as expired.
        SharedPreUtils.getInstance().putString(Constants.USER_TOKEN, "not-a-token-issued-here");
        HomeActivity home = home();
        waitFor(() -> !home.isLoadding);
        // The default "x" tells a cleared empty token apart from a missing key.
        assertEquals("", SharedPreUtils.getInstance().getString(Constants.USER_TOKEN, "x"));
        assertTrue(shadowOf(app).getBroadcastIntents().stream().anyMatch(i -> Constants.USER_OUT.equals(i.getAction())));
        assertEquals(LoginTwoActivity.class.getName(), nextStarted().getComponent().getClassName());
        assertEquals("身份令牌已过期，请重新登录获取!", toast());
        waitFor(() -> home.userInfoOnly != null); // reloaded on USER_OUT, as the device's guest record
        assertEquals(0, home.userInfoOnly.getCan_use());
    }

    @Test
    public void offlineShowsToastOrErrorDialog() throws Exception {
        login("13800005003");
        ConnectivityManager cm = app.getSystemService(ConnectivityManager.class);
        android.net.NetworkInfo net = cm.getActiveNetworkInfo();
        // With no active network, Home must not start the request at all: it shows the toast at
        // once and isLoadding stays false.
        shadowOf(cm).setActiveNetworkInfo(null);
        HomeActivity home = home();
        assertEquals("您尚未连接网络,请先检查网络", toast());
        assertFalse(home.isLoadding);
        assertNull(home.userInfoOnly);
        // back online: a gated tool offers the retry, which loads the info
        shadowOf(cm).setActiveNetworkInfo(net);
        // With info still missing, the battery tile offers the retry dialog, and its negative
        // button is the retry.
        home.findViewById(R.id.ll_battery).performClick();
        ((androidx.appcompat.app.AlertDialog) dialog()).getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        waitFor(() -> home.userInfoOnly != null);
        // a network but no server: error dialog, and the gate is no longer held as pending
        Dialog retry = dialog();
        server.stop();
        try {
            HomeActivity home2 = home();
            // Waiting for a dialog other than the retry one ensures the message read belongs to
            // home2's failed request.
            waitFor(() -> dialog() != retry);
            assertTrue(message(dialog()).endsWith(",请联系开发者。"));
            assertFalse(home2.isLoadding);
            assertNull(home2.userInfoOnly);
        } finally {
            startServer();
        }
    }
}
