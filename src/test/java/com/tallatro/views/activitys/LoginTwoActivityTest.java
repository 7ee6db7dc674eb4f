/*
 * Tests SMS login. requestCode types a phone number, taps the code button and waits for the
 * server's toast, which the later steps depend on. A successful login must store the token,
 * broadcast it with USER_LOGIN, close the screen and make an open Mine screen reload as the
 * logged-in user. The login button refuses an unticked agreement before an empty phone, and an
 * empty phone before an empty code. The countdown test times the 90-second timer with the looper's
 * clock.
 */
package com.tallatro.views.activitys;

import android.content.Intent;
import android.os.Looper;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.TextView;

import com.tallatro.AppTestBase;
import com.tallatro.mockgps.MineActivity;
import com.tallatro.mockgps.R;
import com.tallatro.net.Constants;
import com.tallatro.utils.CommonUtils;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;

import java.time.Duration;
import java.util.List;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

public class LoginTwoActivityTest extends AppTestBase {

    /** Taps "获取验证码" for phone and waits for the server's answer toast. */
    static void requestCode(LoginTwoActivity a, String phone, String expectToast) {
        ((EditText) a.findViewById(R.id.accout)).setText(phone);
        a.findViewById(R.id.timer).performClick();
        // The server's answer arrives later, so the toast is polled; the expected text tells
        // success apart from refusal.
        waitFor(() -> expectToast.equals(toast()));
    }

    @Test
    public void smsLoginStoresTokenBroadcastsAndClosesMineReloads() {
        // Mine stays open in a controller so it receives the login broadcast, and it is destroyed
        // at the end of the test.
        ActivityController<MineActivity> mine = Robolectric.buildActivity(MineActivity.class).setup();
        TextView time = mine.get().findViewById(R.id.tv_time);
        waitFor(() -> "--".contentEquals(time.getText())); // guest
        LoginTwoActivity a = Robolectric.buildActivity(LoginTwoActivity.class).setup().get();
        String phone = phone();
        requestCode(a, phone, "验证码发送成功，请注意查收");
        ((EditText) a.findViewById(R.id.code)).setText(server.smsCode(phone));
        ((CheckBox) a.findViewById(R.id.cb)).setChecked(true);
        // The code is the one the server issued for this phone, so login succeeds only if
        // requestCode actually reached the server.
        a.findViewById(R.id.onOk).performClick();
        waitFor(a::isFinishing);
        assertEquals("登录成功", toast());
        String token = CommonUtils.getUserToken(app);
        assertTrue(CommonUtils.isUserLogin(app));
        List<Intent> sent = shadowOf(app).getBroadcastIntents();
        // The login broadcast must carry the same token that was stored.
        Intent login = sent.stream().filter(i -> Constants.USER_LOGIN.equals(i.getAction())).findFirst().get();
        assertEquals(token, login.getStringExtra("token"));
        waitFor(() -> "到期了".contentEquals(time.getText())); // Mine reloaded as the signed-in, unpaid user
        mine.destroy();
    }

    @Test
    public void emptyPhoneEmptyCodeAndUntickedAgreementAreRefused() {
        LoginTwoActivity a = Robolectric.buildActivity(LoginTwoActivity.class).setup().get();
        // The code button checks the phone number first, before anything else.
        a.findViewById(R.id.timer).performClick();
        assertEquals("请输入手机号", toast());
        a.findViewById(R.id.onOk).performClick();
        assertEquals("请先勾选协议", toast());
        ((CheckBox) a.findViewById(R.id.cb)).setChecked(true);
        a.findViewById(R.id.onOk).performClick();
        assertEquals("手机号不能为空", toast());
        ((EditText) a.findViewById(R.id.accout)).setText(phone());
        a.findViewById(R.id.onOk).performClick();
        assertEquals("请输入验证码", toast());
        // Runs any queued work so that a delayed close or login would show up in the checks below.
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(a.isFinishing());
        assertEquals("", CommonUtils.getUserToken(app));
    }

    @Test
    public void codeRequestStartsNinetySecondCountdown() {
        LoginTwoActivity a = Robolectric.buildActivity(LoginTwoActivity.class).setup().get();
        TextView timer = a.findViewById(R.id.timer);
        // The server rejects 123 for its format, so no countdown starts and the button keeps its
        // label after two seconds.
        requestCode(a, "123", "手机号格式不正确"); // refused by the server: no countdown
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        assertEquals("获取验证码", timer.getText().toString());

        String phone = phone();
        requestCode(a, phone, "验证码发送成功，请注意查收");
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        // The label shows the seconds left out of 90: one second after the start it reads 89, 88
        // seconds later it reads 1, and one more second restores the original label.
        assertEquals("倒计时89秒", timer.getText().toString());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(88));
        assertEquals("倒计时1秒", timer.getText().toString());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertEquals("获取验证码", timer.getText().toString());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(5));
        assertEquals("获取验证码", timer.getText().toString()); // stopped
    }
}
