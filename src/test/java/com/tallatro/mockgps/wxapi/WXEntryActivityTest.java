/*
 * Tests WeChat login from the login screen through the WeChat callback screen. answer() builds the
 * intent WeChat would deliver, carrying a SendAuth response, and starts the callback screen with
 * it; loginScreen() opens the login screen with the agreement box ticked. An OK answer must
 * broadcast the code, log the user in and close the login screen, while a cancel or a denial only
 * shows a toast.
 */
package com.tallatro.mockgps.wxapi;

import android.content.Intent;
import android.os.Bundle;
import android.widget.CheckBox;

import com.tallatro.AppTestBase;
import com.tallatro.mockgps.R;
import com.tallatro.utils.CommonUtils;
import com.tallatro.views.activitys.LoginTwoActivity;
import com.tencent.mm.opensdk.modelbase.BaseResp;
import com.tencent.mm.opensdk.modelmsg.SendAuth;

import org.junit.Test;
import org.robolectric.Robolectric;

import static org.junit.Assert.*;

public class WXEntryActivityTest extends AppTestBase {

    /** Starts the callback screen with WeChat's answer, as WeChat sends it (the SDK's handleIntent checks these extras). */
    WXEntryActivity answer(int errCode, String code) {
        // Only errCode and code vary between answers; state is the same fixed string every time.
        SendAuth.Resp resp = new SendAuth.Resp();
        resp.errCode = errCode;
        resp.code = code;
        resp.state = "app_wechat";
        Bundle bundle = new Bundle();
        resp.toBundle(bundle);
        String content = "weixin://sendresp", pkg = "com.tencent.mm";
        // The checksum extra is computed from the same content, SDK version and package values
        // that go into the other extras, so a change to one of them must be made in both places.
        Intent intent = new Intent(app, WXEntryActivity.class).putExtras(bundle)
                .putExtra("wx_token_key", "com.tencent.mm.openapi.token")
                .putExtra("_mmessage_content", content)
                .putExtra("_mmessage_sdkVersion", 1)
                .putExtra("_mmessage_appPackage", pkg)
                .putExtra("_mmessage_checksum", com.tencent.mm.opensdk.channel.a.b.a(content, 1, pkg));
        return Robolectric.buildActivity(WXEntryActivity.class, intent).setup().get();
    }

    LoginTwoActivity loginScreen() {
        LoginTwoActivity a = Robolectric.buildActivity(LoginTwoActivity.class).setup().get();
        ((CheckBox) a.findViewById(R.id.cb)).setChecked(true);
        return a;
    }

    @Test
    public void weChatNotInstalledShowsToast() {
        // Without the tick the agreement toast appears first; once ticked, the test environment
        // has no WeChat client, so the not-installed toast follows.
        LoginTwoActivity a = Robolectric.buildActivity(LoginTwoActivity.class).setup().get();
        a.findViewById(R.id.ll_wx_login).performClick();
        assertEquals("请先勾选协议", toast());
        ((CheckBox) a.findViewById(R.id.cb)).setChecked(true);
        a.findViewById(R.id.ll_wx_login).performClick();
        assertEquals("您还未安装微信客户端！", toast());
    }

    @Test
    public void weChatCodeLogsInAndClosesLoginScreen() {
        LoginTwoActivity login = loginScreen();
        // A nanoTime suffix makes the code unique, so the broadcast found below can only come from
        // this answer.
        String code = "wx-" + System.nanoTime();
        // The callback screen finishes itself as soon as it has handled the answer.
        assertTrue(answer(BaseResp.ErrCode.ERR_OK, code).isFinishing());
        Intent sent = org.robolectric.Shadows.shadowOf(app).getBroadcastIntents().stream()
                .filter(i -> "com.tallatro.net.wx.code".equals(i.getAction())).findFirst().get();
        assertEquals(code, sent.getStringExtra("code"));
        // Login completes after the broadcast and not at once, so the test waits for the login
        // screen to close before checking the toast and the login state.
        waitFor(login::isFinishing);
        assertEquals("登录成功", toast());
        assertTrue(CommonUtils.isUserLogin(app));
    }

    @Test
    public void cancelAndErrorAnswersOnlyTellTheUser() {
        LoginTwoActivity login = loginScreen();
        assertTrue(answer(BaseResp.ErrCode.ERR_USER_CANCEL, null).isFinishing());
        waitFor(() -> "取消微信登录".equals(toast()));
        assertTrue(answer(BaseResp.ErrCode.ERR_AUTH_DENIED, null).isFinishing());
        waitFor(() -> "微信授权异常".equals(toast()));
        // Neither answer closes the login screen or stores a token.
        assertFalse(login.isFinishing());
        assertEquals("", CommonUtils.getUserToken(app));
    }
}
