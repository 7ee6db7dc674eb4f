/*
 * Checks the membership payment screen: price selection colouring, the Alipay and WeChat flows,
 * and the login guard for guests. open waits for the three price items and then forces a measure
 * and a layout at 1000 by 1000, because a RecyclerView has no child views until it is laid out.
 * relayout is repeated after a selection so getChildAt reflects the rebound rows.
 */
package com.tallatro.mockgps;

import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.recyclerview.widget.RecyclerView;

import com.tallatro.AppTestBase;
import com.tallatro.net.Constants;
import com.tallatro.views.activitys.LoginTwoActivity;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowLog;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

public class PayActivityTest extends AppTestBase {

    private PayActivity open() {
        PayActivity a = Robolectric.buildActivity(PayActivity.class).setup().get();
        waitFor(() -> a.payInfoList.size() == 3);
        relayout(a.rcv_pay_info);
        return a;
    }

    private static void relayout(RecyclerView rcv) {
        rcv.measure(0, 0);
        rcv.layout(0, 0, 1000, 1000);
    }

    /**
     * pos is a child index. It equals the adapter position here because all three rows fit in the
     * 1000-pixel layout.
     */
    private static int moneyColor(RecyclerView rcv, int pos) {
        return ((TextView) rcv.getChildAt(pos).findViewById(R.id.tv_money)).getCurrentTextColor();
    }

    @Test
    public void selectPriceAndPayWithAlipay() throws Exception {
        String token = login("13800000131");
        PayActivity a = open();
        assertTrue(texts(a).contains("128.00￥\n年度会员 365天"));
        int red = app.getColor(R.color.red);
        // The first price starts selected in red. Clicking the third row moves the red text to it
        // and clears it from the first.
        assertEquals(red, moneyColor(a.rcv_pay_info, 0));
        a.rcv_pay_info.getChildAt(2).performClick();
        relayout(a.rcv_pay_info);
        assertEquals(red, moneyColor(a.rcv_pay_info, 2));
        assertNotEquals(red, moneyColor(a.rcv_pay_info, 0));
        a.tv_pay.performClick();
        waitFor(() -> dialog() != null);
        assertTrue(texts(dialog()).contains("付款操作已完成，支付宝返回  未支付   ，"));
        ((AlertDialog) dialog()).getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        // The negative button must finish the screen, and the last broadcast sent must be
        // USER_LOGIN carrying the login token.
        waitFor(a::isFinishing);
        Intent sent = shadowOf(app).getBroadcastIntents().get(shadowOf(app).getBroadcastIntents().size() - 1);
        assertEquals(Constants.USER_LOGIN, sent.getAction());
        assertEquals(token, sent.getStringExtra("token"));
    }

    @Test
    public void weChatPayOverClosesScreen() throws Exception {
        login("13800000132");
        PayActivity a = open();
        a.ll_select_wx.performClick();
        a.tv_pay.performClick();
        // The payment request is detected by the WeChat SDK's sendReq log line. The WX_PAY_OVER
        // broadcast, limited to this package, must then finish the screen.
        waitFor(() -> ShadowLog.getLogsForTag("MicroMsg.SDK.WXApiImplV10").stream().anyMatch(l -> l.msg.startsWith("sendReq")));
        app.sendBroadcast(new Intent(Constants.WX_PAY_OVER).setPackage(app.getPackageName()));
        waitFor(a::isFinishing);
    }

    @Test
    public void noTokenOpensLogin() {
        // Without a login, paying shows a toast and opens login, and no payment dialog appears.
        PayActivity a = open();
        a.tv_pay.performClick();
        assertEquals("请先登录", toast());
        assertEquals(LoginTwoActivity.class.getName(), nextStarted().getComponent().getClassName());
        assertNull(dialog());
    }
}
