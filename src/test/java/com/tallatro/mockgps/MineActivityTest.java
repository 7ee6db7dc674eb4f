/*
 * Covers the profile screen. It checks how the status label, purchase row and version text depend
 * on the user passed as an extra or loaded from the test server, where each menu row leads, and
 * how EventBus events store a device id and reload. open builds each activity from an intent
 * carrying the user and from extras and records its controller in opened. closeAll then destroys
 * every instance after the test, so no screen from an earlier test receives later posts.
 */
package com.tallatro.mockgps;

import android.content.ClipboardManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import com.tallatro.AppTestBase;
import com.tallatro.model.EventModel;
import com.tallatro.net.Constants;
import com.tallatro.net.beans.NewUserInfo;
import com.tallatro.utils.SharedPreUtils;
import com.tallatro.views.activitys.LoginTwoActivity;
import com.tallatro.views.activitys.VipPayActivity;

import org.greenrobot.eventbus.EventBus;
import org.junit.After;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;

import java.util.ArrayList;
import java.util.List;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

public class MineActivityTest extends AppTestBase {
    /**
     * Holds every controller created by open, in creation order, so closeAll can destroy each one.
     */
    final List<ActivityController<MineActivity>> opened = new ArrayList<>();

    @After
    public void closeAll() {
        for (ActivityController<MineActivity> c : opened) c.destroy(); // leaves no EventBus subscriber behind
    }

    MineActivity open(NewUserInfo user, String from) {
        Intent i = new Intent(app, MineActivity.class).putExtra("user", user).putExtra("from", from);
        ActivityController<MineActivity> c = Robolectric.buildActivity(MineActivity.class, i).setup();
        opened.add(c);
        return c.get();
    }

    /**
     * Builds a user with a fixed user number and the given tips text and can_use flag. The status
     * tests vary only these two values.
     */
    static NewUserInfo user(String tips, int canUse) {
        NewUserInfo u = new NewUserInfo();
        u.setUserno("用户：42");
        u.setTips(tips);
        u.setCan_use(canUse);
        return u;
    }

    static String text(MineActivity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    @Test
    public void statusLabelFromUserExtra() {
        // Three users walk the label cases. The first expects the "--" placeholder. The second
        // expects the in-use label with the purchase row hidden. The third expects the expired
        // label with the purchase row visible and the share suffix on the version text.
        MineActivity a = open(user("试用中", 0), null);
        assertEquals("用户：42", text(a, R.id.tv_user_id));
        assertEquals("--", text(a, R.id.tv_time));
        a = open(user("会员使用中", 1), null);
        assertEquals("使用中", text(a, R.id.tv_time));
        assertEquals(View.GONE, a.findViewById(R.id.nav_zcxp).getVisibility());
        a = open(user("未开通会员", 0), null);
        assertEquals("到期了", text(a, R.id.tv_time));
        assertEquals(View.VISIBLE, a.findViewById(R.id.nav_zcxp).getVisibility());
        assertTrue(text(a, R.id.tv_version).endsWith("/分享给好友"));
        assertEquals("ID：点我获取设备号", text(a, R.id.user_pay_state));
    }

    @Test
    public void statusLabelFromServerUnpaidThenBlocked() throws Exception {
        // Logging in with a fresh phone and passing no user extra makes the screen load the user
        // from the server. An unpaid account ends on the expired label, and the nickname prefix is
        // put before the server's user number.
        String token = login(phone());
        MineActivity b = open(null, null);
        waitFor(() -> "到期了".equals(text(b, R.id.tv_time)));
        assertTrue(text(b, R.id.tv_user_id).startsWith("用户昵称：用户："));
        // After the token is blocked, the next screen shows a block dialog. Its positive button
        // sends the user to LoginTwoActivity and leaves the label empty.
        server.block(token);
        MineActivity d = open(null, null);
        waitFor(() -> dialog() != null && texts(dialog()).contains("该微信账号已禁止在此设备上使用"));
        press(DialogInterface.BUTTON_POSITIVE);
        assertEquals(LoginTwoActivity.class.getName(), nextStarted().getComponent().getClassName());
        assertEquals("", text(d, R.id.tv_time));
    }

    @Test
    public void everyMenuEntryOpensItsScreen() throws Exception {
        MineActivity a = open(user("未开通会员", 0), null);
        a.findViewById(R.id.nav_history).performClick();
        // History is the only row here started for a result, with request code 100; the rows after
        // it use plain starts.
        org.robolectric.shadows.ShadowActivity.IntentForResult r = shadowOf(a).getNextStartedActivityForResult();
        assertEquals(HistoryActivity.class.getName(), r.intent.getComponent().getClassName());
        assertEquals(100, r.requestCode);
        Intent i;
        // Each entry holds a view id name resolved at runtime, the expected target class and the
        // expected title extra. The title is null where no title is sent.
        String[][] plain = {{"nav_localmap", OfflineMapActivity.class.getName(), null},
                {"nav_yszc", WebActivity.class.getName(), "隐私政策"}, {"nav_fwxy", WebActivity.class.getName(), "服务协议"}};
        for (String[] p : plain) {
            a.findViewById(a.getResources().getIdentifier(p[0], "id", a.getPackageName())).performClick();
            i = nextStarted();
            assertEquals(p[1], i.getComponent().getClassName());
            assertEquals(p[2], i.getStringExtra("title"));
        }
        a.findViewById(R.id.nav_send).performClick();
        assertEquals(Intent.ACTION_SENDTO, nextStarted().getAction());
        a.findViewById(R.id.nav_check).performClick();
        // Confirming the update dialog copies the share link to the clipboard and shows a
        // confirming toast.
        assertTrue(texts(dialog()).contains("您已经是最新版本，分享给好友吧"));
        press(DialogInterface.BUTTON_POSITIVE);
        ClipboardManager cm = (ClipboardManager) app.getSystemService(Context.CLIPBOARD_SERVICE);
        assertEquals("http://share.example", cm.getPrimaryClip().getItemAt(0).getText().toString());
        assertEquals("复制链接成功，分享给好友吧", toast());

        // Opening settings finishes this screen, so a fresh activity is opened for each remaining
        // row.
        a.findViewById(R.id.nav_manage).performClick();
        assertEquals(SettingsActivity.class.getName(), nextStarted().getComponent().getClassName());
        assertTrue(a.isFinishing());
        MineActivity b = open(user("未开通会员", 0), null);
        b.findViewById(R.id.nav_share).performClick();
        // For a guest, the share row's dialog uses its negative button to lead to login and finish
        // the screen.
        press(DialogInterface.BUTTON_NEGATIVE);
        assertEquals(LoginTwoActivity.class.getName(), nextStarted().getComponent().getClassName());
        assertTrue(b.isFinishing());
        MineActivity c = open(user("未开通会员", 0), null);
        c.findViewById(R.id.nav_zcxp).performClick(); // guest: login first
        assertEquals(LoginTwoActivity.class.getName(), nextStarted().getComponent().getClassName());
        assertEquals("请先登录", toast());
        assertTrue(c.isFinishing());
        // After login, the same purchase row opens VipPayActivity instead of login.
        login(phone());
        MineActivity d = open(user("未开通会员", 0), null);
        d.findViewById(R.id.nav_zcxp).performClick();
        assertEquals(VipPayActivity.class.getName(), nextStarted().getComponent().getClassName());
    }

    @Test
    public void fromModeShowsWelcomeAndHidesPurchase() {
        // With from set to "home", the label is the welcome text whatever the membership. The
        // purchase and bug-report rows are hidden, and the share wording is left out of both the
        // version text and the update dialog.
        MineActivity a = open(user("未开通会员", 0), "home");
        assertEquals("欢迎使用", text(a, R.id.tv_time));
        assertEquals(View.GONE, a.findViewById(R.id.nav_zcxp).getVisibility());
        assertEquals(View.GONE, a.findViewById(R.id.nav_bug_report).getVisibility());
        assertFalse(text(a, R.id.tv_version).contains("分享"));
        a.findViewById(R.id.nav_check).performClick();
        String shown = texts(dialog());
        assertTrue(shown.contains("您已经是最新版本") && !shown.contains("分享"));
    }

    @Test
    public void eventStoresOaidAndTypeThreeReloads() throws Exception {
        MineActivity a = open(user("试用中", 0), null);
        server.markPaid(login(phone()));
        // A type 1 event only stores the oaid. A type 3 event stores it and reloads the user,
        // which now reads as paid because the account was marked paid after the screen opened.
        EventModel e = new EventModel();
        e.setType(1);
        e.setOaid("OAID-1");
        EventBus.getDefault().post(e);
        waitFor(() -> "OAID-1".equals(SharedPreUtils.getInstance().getString(Constants.device_oaid, "")));
        assertEquals("--", text(a, R.id.tv_time)); // no reload
        e.setType(3);
        e.setOaid("OAID-3");
        EventBus.getDefault().post(e);
        waitFor(() -> "使用中".equals(text(a, R.id.tv_time)));
        assertEquals("OAID-3", SharedPreUtils.getInstance().getString(Constants.device_oaid, ""));
        // A newly opened screen reads the stored oaid into the device id line.
        assertEquals("ID：OAID-3", text(open(null, null), R.id.user_pay_state));
        e.setOaid(""); // no device id: the dialog instead of a request
        EventBus.getDefault().post(e);
        waitFor(() -> dialog() != null && texts(dialog()).contains("获取不到您的设备号"));
    }
}
