/*
 * Tests the checks Home runs before opening a gated tool, in the order the class comment lists,
 * against the stub server's user records. loadedHome waits for user info and clears the
 * started-activity queue. tap clicks a tile and reports which activity, if any, it started.
 * markUsed sets a trial counter in SharedPreUtils. Counters persist across Home instances, so each
 * test seeds them before or between taps.
 */
package com.tallatro.mockgps;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.widget.TextView;

import com.tallatro.AppTestBase;
import com.tallatro.mockgps.utilsactivity.FenbeiActivity;
import com.tallatro.mockgps.utilsactivity.SunshineActivity;
import com.tallatro.net.Constants;
import com.tallatro.utils.SharedPreUtils;
import com.tallatro.views.activitys.DistrictAreaActivity;
import com.tallatro.views.activitys.LoginTwoActivity;
import com.tallatro.views.activitys.MapAreaActivity;
import com.tallatro.views.activitys.MapDistanceActivity;
import com.tallatro.views.activitys.PdMapViewActivity;
import com.tallatro.views.activitys.VipPayActivity;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowToast;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

/** Home's gated tools: login, pending request, no info, can_use, trial counter, then pay or login. */
public class HomeGateTest extends AppTestBase {

    /** Home tile id per tool, with the screen it opens and the screen that marks its trial counter. */
    private static final Object[][] TOOLS = {
            {R.id.ll_location, PdMapViewActivity.class},
            {R.id.ll_wenzi, MapAreaActivity.class},
            {R.id.ll_dis, MapDistanceActivity.class},
            {R.id.ll_xzheng, DistrictAreaActivity.class},
            {R.id.ll_battery, BatteryManagerActivity.class},
            {R.id.ll_fenbei, FenbeiActivity.class},
            {R.id.ll_sunshine, SunshineActivity.class}};

    private HomeActivity loadedHome() {
        HomeActivity home = Robolectric.buildActivity(HomeActivity.class, new Intent()).setup().get();
        // Both conditions are needed, since isLoadding being false alone could also mean a failed
        // load.
        waitFor(() -> !home.isLoadding && home.userInfoOnly != null);
        // Drops starts made during setup, so tap sees only what the click started.
        shadowOf(app).clearNextStartedActivities();
        return home;
    }

    private String tap(HomeActivity home, int id) {
        home.findViewById(id).performClick();
        // An always-true condition still idles the main looper once, which runs whatever the click
        // posted.
        waitFor(() -> true);
        Intent next = nextStarted();
        return next == null ? null : next.getComponent().getClassName();
    }

    private static void markUsed(String key) {
        // The key is a Constants prefix, concatenated with 1 for some tools, and a stored 1 is
        // enough for Home to treat the trial as used.
        SharedPreUtils.getInstance().putInt(key, 1);
    }

    @Test
    public void usedTrialSendsUnpaidUserToPayUnusedOpensTool() throws Exception {
        login("13800006001");
        HomeActivity home = loadedHome();
        // Fresh unpaid user with no counters set: location and battery open directly.
        assertEquals(PdMapViewActivity.class.getName(), tap(home, R.id.ll_location));
        assertEquals(BatteryManagerActivity.class.getName(), tap(home, R.id.ll_battery));
        // distance: an unused trial first shows the one-trial tip, whose OK opens the tool
        assertNull(tap(home, R.id.ll_dis));
        home.getSupportFragmentManager().findFragmentByTag("NiceDialog").requireView().findViewById(R.id.tv_ok).performClick();
        assertEquals(MapDistanceActivity.class.getName(), nextStarted().getComponent().getClassName());
        // Area trial marked used: the user is logged in but unpaid, so Home sends them to
        // VipPayActivity with a toast.
        markUsed(Constants.TEST_MIANJI_TIME + 1);
        assertEquals(VipPayActivity.class.getName(), tap(home, R.id.ll_wenzi));
        assertTrue(ShadowToast.showedToast("体验次数已用完"));
        markUsed(Constants.TEST_DINGWEI_TIME + 1);
        markUsed(Constants.TEST_DIANCHI_TIME);
        assertEquals(VipPayActivity.class.getName(), tap(home, R.id.ll_location));
        assertEquals(VipPayActivity.class.getName(), tap(home, R.id.ll_battery));
        // The latest toast, from the battery tap, carries a trailing "!".
        assertEquals("体验次数已用完!", toast());
    }

    @Test
    public void paidUserOpensToolsDespiteUsedTrials() throws Exception {
        server.markPaid(login("13800006002"));
        markUsed(Constants.TEST_DINGWEI_TIME + 1);
        // These used counters must not matter once the server marks the account paid.
        markUsed(Constants.TEST_GUANG_TIME);
        HomeActivity home = loadedHome();
        assertEquals(1, home.userInfoOnly.getCan_use());
        assertEquals(SunshineActivity.class.getName(), tap(home, R.id.ll_sunshine));
        // For a paid user, the location tile opens MocLocActivity instead of the trial's
        // PdMapViewActivity, and Home finishes.
        assertEquals(MocLocActivity.class.getName(), tap(home, R.id.ll_location));
        assertTrue(home.isFinishing());
    }

    @Test
    public void logoutInSettingsReloadsHomeAsLoggedOut() throws Exception {
        server.markPaid(login("13800006005"));
        markUsed(Constants.TEST_DIANCHI_TIME);
        HomeActivity home = loadedHome();
        assertEquals(BatteryManagerActivity.class.getName(), tap(home, R.id.ll_battery));
        // Logging out in a separate Settings activity must reach the still-running Home, which
        // reloads as the guest record with can_use 0.
        SettingsActivity settings = Robolectric.buildActivity(SettingsActivity.class).setup().get();
        settings.findViewById(R.id.rl_change).performClick();
        waitFor(() -> dialog() != null && dialog().isShowing());
        press(DialogInterface.BUTTON_NEGATIVE);
        waitFor(() -> !home.isLoadding && home.userInfoOnly.getCan_use() == 0);
        // The battery counter was already used, so a logged-out user with can_use 0 is sent to
        // login, not to pay.
        assertEquals(LoginTwoActivity.class.getName(), tap(home, R.id.ll_battery));
    }

    @Test
    public void checksRunInOrder() {
        // Seeds the battery trial as used before anything loads; there is no login, so no token is
        // stored.
        markUsed(Constants.TEST_DIANCHI_TIME);
        ConnectivityManager cm = app.getSystemService(ConnectivityManager.class);
        android.net.NetworkInfo net = cm.getActiveNetworkInfo();
        shadowOf(cm).setActiveNetworkInfo(null);
        HomeActivity home = Robolectric.buildActivity(HomeActivity.class, new Intent()).setup().get();
        // logged out and no user info: login comes first; battery has no login check, so: retry dialog
        assertEquals(LoginTwoActivity.class.getName(), tap(home, R.id.ll_location));
        // Battery skips the login check, so with no info and no request pending it shows the retry
        // dialog and starts nothing.
        assertNull(tap(home, R.id.ll_battery));
        assertEquals("用户信息获取失败，请重试。", ((TextView) dialog().findViewById(android.R.id.message)).getText().toString());
        // reloading (the login screen's USER_LOGIN), info still missing: "please wait" comes first
        shadowOf(cm).setActiveNetworkInfo(net);
        // Delivering USER_LOGIN by hand starts a reload, and the click right after lands while
        // that request is still pending.
        home.myBroadReceiver.onReceive(home, new Intent(Constants.USER_LOGIN));
        home.findViewById(R.id.ll_battery).performClick();
        assertEquals("信息正在初始化，请稍等", toast());
        assertNull(nextStarted());
        // guest info loaded, can_use 0, trial used, logged out: login instead of pay
        waitFor(() -> home.userInfoOnly != null);
        assertEquals(LoginTwoActivity.class.getName(), tap(home, R.id.ll_battery));
        // The used-trial toast appears even when the redirect goes to login.
        assertEquals("体验次数已用完", toast());
    }

    @Test
    public void eachToolScreenMarksTheCounterHomeReads() throws Exception {
        login("13800006004");
        for (Object[] tool : TOOLS) {
            // Building each tool screen once marks its trial counter, without calling markUsed.
            Robolectric.buildActivity((Class<? extends Activity>) tool[1], new Intent()).setup();
        }
        HomeActivity home = loadedHome();
        for (Object[] tool : TOOLS) {
            // tool[1] is the assertion message, so a failure names the tool. Every tile, now used
            // by an unpaid user, must lead to pay.
            assertEquals(tool[1].toString(), VipPayActivity.class.getName(), tap(home, (Integer) tool[0]));
        }
    }
}
