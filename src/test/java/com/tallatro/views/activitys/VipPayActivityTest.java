/*
 * Runs VipPayActivity against a stub server, with each test choosing the offered payment ways
 * through a system property. The tests cover the Alipay SDK way, a WeChat answer arriving through
 * WXPayEntryActivity, and the H5 and pay-hall ways that hand over to PayWebActivity. They also
 * cover the refusals for a missing or rejected token and for unsupported ways. open builds the
 * screen and waits until it is usable or already closing, and pickPrice lays out the price list so
 * a row can be clicked.
 */
package com.tallatro.views.activitys;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import androidx.appcompat.app.AlertDialog;
import androidx.recyclerview.widget.RecyclerView;

import com.tallatro.AppTestBase;
import com.tallatro.mockgps.R;
import com.tallatro.mockgps.wxapi.WXPayEntryActivity;
import com.tallatro.net.Constants;
import com.tencent.mm.opensdk.modelbase.BaseResp;
import com.tencent.mm.opensdk.modelpay.PayResp;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowLog;

import okhttp3.OkHttpClient;
import okhttp3.Request;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

public class VipPayActivityTest extends AppTestBase {

    private VipPayActivity open(String payways) {
        // The property is cleared in finally, so one test's payment ways never leak into the next,
        // even when setup throws.
        System.setProperty("stubserver.payways", payways);
        try {
            VipPayActivity a = Robolectric.buildActivity(VipPayActivity.class).setup().get();
            // Either outcome ends the wait: with the OTH way the screen is already finishing
            // during start-up, so waiting only for the pay button would never succeed.
            waitFor(() -> a.isFinishing() || a.tvPay.isEnabled());
            return a;
        } finally {
            System.clearProperty("stubserver.payways");
        }
    }

    private static void pickPrice(VipPayActivity a, int pos) {
        RecyclerView rcv = a.findViewById(R.id.rcv_tx);
        // RecyclerView creates its rows only during layout, so without this measure and layout
        // pass getChildAt would return null.
        rcv.measure(0, 0);
        rcv.layout(0, 0, 1000, 1000);
        rcv.getChildAt(pos).performClick();
    }

    @Test
    public void aliPayShowsNotPaidAndCloses() throws Exception {
        login("13800000121");
        VipPayActivity a = open("ZFB,WX");
        assertTrue(texts(a).contains("￥49.90\n季度会员 90天"));
        assertEquals(View.VISIBLE, a.findViewById(R.id.ll_zfb).getVisibility());
        a.findViewById(R.id.ll_zfb).performClick();
        // Position 1 is the 90-day quarterly plan at ￥49.90, the price the H5 test later finds on
        // its pay page.
        pickPrice(a, 1);
        a.findViewById(R.id.tv_pay).performClick();
        waitFor(() -> dialog() != null);
        assertTrue(texts(dialog()).contains("支付宝返回  {msg=未支付}"));
        ((AlertDialog) dialog()).getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        waitFor(a::isFinishing);
    }

    @Test
    public void weChatAnswerClosesPayScreen() throws Exception {
        login("13800000122");
        VipPayActivity a = open("WX");
        assertEquals(View.GONE, a.findViewById(R.id.ll_zfb).getVisibility());
        a.findViewById(R.id.tv_pay).performClick();
        // the order reaches WeChat's SDK as a PayReq, which stops there: WeChat is not installed here
        waitFor(() -> ShadowLog.getLogsForTag("MicroMsg.SDK.WXApiImplV10").stream().anyMatch(l -> l.msg.startsWith("sendReq")));
        PayResp resp = new PayResp();
        resp.errCode = BaseResp.ErrCode.ERR_USER_CANCEL;
        Bundle b = new Bundle();
        resp.toBundle(b);
        // Builds the callback WeChat would send after the user cancels: the PayResp fields plus
        // the sender extras the SDK reads from an incoming message before handing it to
        // WXPayEntryActivity.
        Intent i = new Intent(app, WXPayEntryActivity.class).putExtras(b)
                .putExtra("wx_token_key", "com.tencent.mm.openapi.token")
                .putExtra("_mmessage_appPackage", "com.tencent.mm")
                .putExtra("_mmessage_checksum", com.tencent.mm.opensdk.channel.a.b.a(null, 0, "com.tencent.mm"));
        WXPayEntryActivity w = Robolectric.buildActivity(WXPayEntryActivity.class, i).setup().get();
        // The cancel reaches the still-open pay screen, which closes with a cancel toast, and the
        // entry activity finishes as well.
        waitFor(a::isFinishing);
        assertEquals("支付已取消", toast());
        assertTrue(w.isFinishing());
    }

    @Test
    public void h5WayOpensPayPageWithChosenPrice() throws Exception {
        login("13800000123");
        VipPayActivity a = open("ZFB:YL,WX:YL");
        a.findViewById(R.id.ll_zfb).performClick();
        pickPrice(a, 1);
        a.findViewById(R.id.tv_pay).performClick();
        waitFor(a::isFinishing);
        Intent next = nextStarted();
        assertEquals(PayWebActivity.class.getName(), next.getComponent().getClassName());
        assertEquals("支付宝支付", next.getStringExtra("title"));
        // Fetches the H5 pay page over HTTP to check that it shows the plan and price picked
        // above, still unpaid.
        String page = new OkHttpClient().newCall(new Request.Builder().url(next.getStringExtra("url")).build())
                .execute().body().string();
        assertTrue(page, page.contains("季度会员 90天，￥49.90，未支付"));
    }

    @Test
    public void payHallWayOpensPayWebPage() {
        VipPayActivity a = open("OTH");
        assertTrue(a.isFinishing());
        Intent next = nextStarted();
        assertEquals("支付大厅", next.getStringExtra("title"));
        PayWebActivity w = Robolectric.buildActivity(PayWebActivity.class, next).setup().get();
        assertEquals(Constants.HOST + "h5pay?way=OTH", shadowOf(w.pwv).getLastLoadedUrl());
        assertEquals("支付大厅", w.title.getText().toString());
        // the page hands the payment to the Alipay app
        String link = "alipays://platformapi/startapp?appId=20000067";
        // Returning true means the web view does not load the alipays link itself; an ACTION_VIEW
        // intent for it is started instead.
        assertTrue(shadowOf(w.pwv).getWebViewClient().shouldOverrideUrlLoading(w.pwv, link));
        Intent view = nextStarted();
        assertEquals(Intent.ACTION_VIEW, view.getAction());
        assertEquals(link, view.getDataString());
    }

    @Test
    public void payErrors() {
        VipPayActivity a = open("ZFB:XX,WX");
        a.tvPay.performClick(); // no token
        assertEquals(LoginTwoActivity.class.getName(), nextStarted().getComponent().getClassName());
        assertEquals("请先登录", toast());
        // The server rejects a token it never issued, and the toast joins that expired-token
        // message with the contact-developer text.
        com.tallatro.utils.SharedPreUtils.getInstance().putString(Constants.USER_TOKEN, "not-issued");
        a.tvPay.performClick();
        waitFor(() -> toast().endsWith("请先联系开发者"));
        assertEquals("身份令牌已过期，请重新登录请先联系开发者", toast());
        // The ZFB way here carries the XX suffix, which is refused at once, without waiting, and
        // the screen stays open.
        a.findViewById(R.id.ll_zfb).performClick();
        a.tvPay.performClick();
        assertEquals("请选择其他支付方式", toast());
        assertFalse(a.isFinishing());
        VipPayActivity wx = open("WX:XX");
        wx.tvPay.performClick();
        waitFor(() -> true);
        assertEquals("请选择其他支付方式", toast());
    }
}
