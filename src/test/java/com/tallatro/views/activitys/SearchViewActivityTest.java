/*
 * Drives SearchViewActivity under Robolectric by filling its city, district and keyword fields and
 * pressing OK, then checks the outcome. A search either opens a result dialog, whose rows can be
 * picked to finish the activity with the chosen SearchItemZk, or shows a toast when a field is
 * empty or nothing is found.
 */
package com.tallatro.views.activitys;

import android.app.Dialog;
import android.widget.EditText;

import androidx.recyclerview.widget.RecyclerView;

import com.tallatro.AppTestBase;
import com.tallatro.mockgps.R;
import com.tallatro.model.SearchItemZk;

import org.junit.Test;
import org.robolectric.Robolectric;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class SearchViewActivityTest extends AppTestBase {

    private SearchViewActivity a;

    /**
     * Sets all three fields before the click, so each call replaces whatever the previous search
     * left in them.
     */
    private void search(String city, String district, String keyword) {
        ((EditText) a.findViewById(R.id.et_city)).setText(city);
        ((EditText) a.findViewById(R.id.et_qx)).setText(district);
        ((EditText) a.findViewById(R.id.et_search)).setText(keyword);
        a.findViewById(R.id.onOk).performClick();
    }

    @Test
    public void pickFromResultDialogReturnsIt() {
        a = Robolectric.buildActivity(SearchViewActivity.class).setup().get();
        search("北京", "东城区", "天安门");
        // The result dialog appears only after the search answer arrives, so the test polls
        // instead of reading it at once.
        waitFor(() -> dialog() != null);
        Dialog d = dialog();
        RecyclerView rv = d.findViewById(R.id.search_his_view);
        // The server's lat 0 entry (天安门东地铁站) is left out.
        assertEquals(1, rv.getAdapter().getItemCount());
        assertTrue(texts(d).contains("天安门广场"));
        rv.findViewHolderForAdapterPosition(0).itemView.performClick();
        assertTrue(a.isFinishing());
        // Picking a row finishes the activity with SEARCH_CLICK and puts the item under the
        // search_data extra.
        assertEquals(SearchViewActivity.SEARCH_CLICK, shadowOf(a).getResultCode());
        SearchItemZk item = (SearchItemZk) shadowOf(a).getResultIntent().getSerializableExtra("search_data");
        assertEquals("天安门广场", item.getName());
        assertEquals(39.90374, item.getLat(), 1e-6);
    }

    @Test
    public void emptyFieldsRefusedAndEmptyResultsTold() {
        a = Robolectric.buildActivity(SearchViewActivity.class).setup().get();
        search("", "", "天安门");
        assertEquals("城市不能为空", toast());
        search("北京", "", "");
        assertEquals("搜索内容不能为空", toast());
        // The district narrows the search: Tian'anmen is not in Haidian.
        search("北京", "海淀区", "天安门");
        waitFor(() -> "暂无搜索结果".equals(toast()));
        assertNull(dialog());
    }
}
