/*
 * Opens the offline map screen, downloads the last city in the list, then deletes it from the
 * local list through a long press and the confirm dialog. items joins each adapter item's string
 * form with a trailing newline, so a substring check can match a whole row, including its download
 * suffix.
 */
package com.tallatro.mockgps;

import android.content.DialogInterface;
import android.widget.ListView;

import androidx.appcompat.app.AlertDialog;

import com.tallatro.AppTestBase;

import org.junit.Test;
import org.robolectric.Robolectric;

import static org.junit.Assert.*;

public class OfflineMapActivityTest extends AppTestBase {

    static String items(ListView l) {
        StringBuilder sb = new StringBuilder();
        for (int i = 0; i < l.getAdapter().getCount(); i++) sb.append(l.getAdapter().getItem(i)).append('\n');
        return sb.toString();
    }

    @Test
    public void downloadCityThenRemoveLocalMap() {
        OfflineMapActivity a = Robolectric.buildActivity(OfflineMapActivity.class).setup().get();
        ListView cities = a.findViewById(R.id.city_list_view), local = a.findViewById(R.id.localmaplist);
        String all = items(cities);
        assertTrue(all, all.startsWith("北京市（87.3MB）\n"));
        int pos = cities.getAdapter().getCount() - 1;
        assertEquals("苏州市（43.5MB）", cities.getAdapter().getItem(pos));
        assertFalse(items(local).contains("苏州市"));

        // Clicking the last city's position starts that city's download, which is confirmed by a
        // toast and then by the row appearing in the local list.
        cities.performItemClick(null, pos, pos);
        assertEquals("开始下载", toast());
        waitFor(() -> items(local).contains("苏州市  已下载\n"));
        assertEquals(android.view.View.GONE, a.findViewById(R.id.no_offline_map).getVisibility());

        // The last local row's index is the count of newline-separated items minus one. split
        // drops the trailing empty string, so three items give index 2.
        int row = items(local).split("\n").length - 1;
        local.getOnItemLongClickListener().onItemLongClick(local, null, row, row);
        waitFor(() -> dialog() != null);
        ((AlertDialog) dialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        waitFor(() -> "已删除".equals(toast()));
        assertFalse(items(local).contains("苏州市"));
    }
}
