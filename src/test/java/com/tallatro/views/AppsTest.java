/*
 * Checks the recommended-apps list in ThirdFragment: it has six rows, a row whose package is
 * installed offers to open it, and a row whose package is not offers to install it. Only the first
 * row's package is installed here, through ShadowPackageManager, so row 0 launches its activity
 * and row 1 sends a market details intent. The second test only checks that two screens inflate
 * their layouts.
 */
package com.tallatro.views;

import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageInfo;
import android.os.Looper;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.tallatro.AppTestBase;
import com.tallatro.mockgps.R;
import com.tallatro.views.activitys.AppsActivity;
import com.tallatro.views.activitys.LoginTipActivity;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowPackageManager;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class AppsTest extends AppTestBase {

    @Test
    public void sixAppsOpenInstalledOrGoToMarket() {
        // An installed package is not enough to open it: a MAIN filter with the launcher category
        // must be registered too so that a launch intent can be resolved.
        PackageInfo pi = new PackageInfo();
        pi.packageName = "com.huajiao";
        ShadowPackageManager pm = shadowOf(app.getPackageManager());
        pm.installPackage(pi);
        ComponentName main = new ComponentName("com.huajiao", "com.huajiao.MainActivity");
        pm.addActivityIfNotPresent(main);
        IntentFilter launcher = new IntentFilter(Intent.ACTION_MAIN);
        launcher.addCategory(Intent.CATEGORY_LAUNCHER);
        pm.addIntentFilterForActivity(main, launcher);

        AppsActivity host = Robolectric.buildActivity(AppsActivity.class).setup().get();
        ThirdFragment f = new ThirdFragment();
        // The fragment is put into the activity's content root and committed synchronously so its
        // views exist for the lookups below.
        host.getSupportFragmentManager().beginTransaction().replace(android.R.id.content, f).commitNow();
        shadowOf(Looper.getMainLooper()).idle();
        RecyclerView rcv = f.getView().findViewById(R.id.rcv);
        assertEquals(6, rcv.getAdapter().getItemCount());

        // Row order follows the adapter: row 0 is the installed package and row 1 is not.
        TextView open = rcv.findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.tv_down);
        TextView install = rcv.findViewHolderForAdapterPosition(1).itemView.findViewById(R.id.tv_down);
        assertEquals("打开", open.getText().toString());
        assertEquals("安装", install.getText().toString());
        assertTrue(texts(f.getView()).contains("饭局狼人杀"));

        open.performClick();
        assertEquals(main, nextStarted().getComponent());
        // its launcher activity is gone since the row was bound: nothing to open
        pm.removeActivity(main);
        // The label still says open, but the click finds no launch intent and starts nothing.
        open.performClick();
        assertNull(nextStarted());
        install.performClick();
        Intent market = nextStarted();
        assertEquals(Intent.ACTION_VIEW, market.getAction());
        // The market URI carries the row's package name as its id parameter.
        assertEquals("market://details?id=com.mewe.wolf", market.getDataString());
    }

    @Test
    public void appsAndLoginTipShowTheirLayouts() {
        assertTrue(texts(Robolectric.buildActivity(AppsActivity.class).setup().get()).contains("应用推荐"));
        assertTrue(texts(Robolectric.buildActivity(LoginTipActivity.class).setup().get()).contains("请先登录后再使用此功能"));
    }
}
