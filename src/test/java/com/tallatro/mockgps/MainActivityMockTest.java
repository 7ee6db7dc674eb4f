/*
 * Runs the tab-host main screen in Robolectric and checks two things: each tab click changes the
 * current tab and repaints all three tab icons and titles, and the home tiles open the expected
 * screens, settings actions or dialogs. click performs a view click and then drains the main
 * looper. This lets posted work, such as fragment changes and dialog display, finish before any
 * assertion runs. assertSelected then reads the tab host and walks the parallel id arrays.
 */
package com.tallatro.mockgps;

import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.os.Looper;
import android.provider.Settings;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import com.tallatro.AppTestBase;
import com.tallatro.views.SecondFragment;
import com.tallatro.widget.FragmentTabHost;
import com.tallatro.widget.Loading;

import org.junit.Test;
import org.robolectric.Robolectric;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class MainActivityMockTest extends AppTestBase {

    /**
     * These five arrays are parallel and indexed by tab position, so entry i of each belongs to
     * the same tab. assertSelected relies on this to pair tab i with ON[i] or OFF[i], so
     * reordering one array alone breaks every check.
     */
    private static final int[] TABS = {R.id.ll_tab1, R.id.ll_tab2, R.id.ll_tab4};
    private static final int[] ICONS = {R.id.iv_tab1, R.id.iv_tab2, R.id.iv_tab4};
    private static final int[] TITLES = {R.id.tv_title1, R.id.tv_title2, R.id.tv_title4};
    private static final int[] ON = {R.mipmap.home_y, R.mipmap.tuijian_y, R.mipmap.mine};
    private static final int[] OFF = {R.mipmap.home_n, R.mipmap.tuijian_n, R.mipmap.mine_n};

    private MainActivityMock a;

    private void click(int id) {
        a.findViewById(id).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    private void assertSelected(int tab) {
        assertEquals(tab, ((FragmentTabHost) a.findViewById(android.R.id.tabhost)).getCurrentTab());
        // Every tab is checked, not only the selected one, so a highlight left on a previously
        // chosen tab fails. The bound of 3 matches the array lengths.
        for (int i = 0; i < 3; i++) {
            ImageView icon = a.findViewById(ICONS[i]);
            // Icons are compared by the resource id Robolectric recorded for the background
            // drawable. For example, selecting tab 1 expects ON[1] on tab 1 and OFF[0] and OFF[2]
            // on the other two.
            assertEquals(i == tab ? ON[i] : OFF[i], shadowOf(icon.getBackground()).getCreatedFromResId());
            assertEquals(Color.parseColor(i == tab ? "#2196F3" : "#aaaaaa"), ((TextView) a.findViewById(TITLES[i])).getCurrentTextColor());
        }
    }

    @Test
    public void tabsFollowSelectionAndMapTile() {
        a = Robolectric.buildActivity(MainActivityMock.class).setup().get();
        assertSelected(0);
        click(TABS[2]);
        assertSelected(2);
        assertTrue(texts(a).contains("用户中心"));

        click(TABS[1]);
        assertSelected(1);
        // Entering the map tab must inflate the map view and set the static map field on
        // SecondFragment.
        assertNotNull(a.findViewById(R.id.bmapView));
        assertNotNull(SecondFragment.mBaiduMap);
        // The map tab also shows a GPS prompt, and its positive button is expected to start the
        // location source settings screen.
        AlertDialog gps = (AlertDialog) dialog();
        assertTrue(texts(gps).contains("是否开启GPS定位服务?"));
        gps.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(Settings.ACTION_LOCATION_SOURCE_SETTINGS, nextStarted().getAction());

        click(TABS[0]);
        assertSelected(0);
        // The map tile on the home tab switches the host to tab 1 instead of starting another
        // activity.
        click(R.id.ll_map);
        assertSelected(1);
    }

    @Test
    public void firstFragmentTiles() {
        a = Robolectric.buildActivity(MainActivityMock.class).setup().get();
        click(R.id.ll_his);
        assertEquals(HistoryActivity.class.getName(), nextStarted().getComponent().getClassName());
        click(R.id.ll_offline);
        assertEquals(OfflineMapActivity.class.getName(), nextStarted().getComponent().getClassName());
        click(R.id.ll_setting);
        assertEquals(Settings.ACTION_SETTINGS, nextStarted().getAction());
        click(R.id.ll_intorduce);
        assertTrue(texts(dialog()).contains("随时随地查看地图"));
        // The update check first shows a Loading dialog. The result arrives asynchronously, so the
        // test waits for the up-to-date toast and then requires that dialog to be dismissed.
        click(R.id.ll_check);
        assertTrue(dialog() instanceof Loading);
        waitFor(() -> "您已经是最新版本".equals(toast()));
        assertTrue(!dialog().isShowing());
    }
}
