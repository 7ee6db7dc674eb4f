/*
 * Tests the history list screen against its own storage. open() writes two entries with
 * HistoryActivity.saveHistory, launches the screen and checks that both rows render. Tapping a row
 * must return that entry as the serialized "his" extra with RESULT_OK and finish. A long press
 * asks first, and only the positive button removes the entry from both the list and storage.
 */
package com.tallatro.mockgps;

import android.app.Activity;
import android.content.DialogInterface;
import android.view.View;

import androidx.appcompat.app.AlertDialog;
import androidx.recyclerview.widget.RecyclerView;

import com.tallatro.AppTestBase;
import com.tallatro.model.HisBean;

import org.junit.Test;
import org.robolectric.Robolectric;

import java.util.ArrayList;
import java.util.List;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

public class HistoryActivityTest extends AppTestBase {

    static HisBean his(String address) {
        HisBean b = new HisBean();
        b.setAddress(address);
        b.setCreatetime("2024-01-01 10:00:00");
        return b;
    }

    HistoryActivity open() {
        List<HisBean> list = new ArrayList<>();
        list.add(his("点一"));
        list.add(his("点二"));
        HistoryActivity.saveHistory(list);
        HistoryActivity a = Robolectric.buildActivity(HistoryActivity.class).setup().get();
        // Address and creation time sit in adjacent text views of one row, so texts() puts them on
        // consecutive lines.
        assertTrue(texts(a).contains("点一\n2024-01-01 10:00:00"));
        assertTrue(texts(a).contains("点二"));
        return a;
    }

    static View row(Activity a, int i) {
        // This relies on the row having been laid out during setup(), since
        // findViewHolderForAdapterPosition returns null otherwise.
        return ((RecyclerView) a.findViewById(R.id.rcv)).findViewHolderForAdapterPosition(i).itemView;
    }

    @Test
    public void tapHandsEntryBack() {
        HistoryActivity a = open();
        row(a, 1).performClick();
        assertEquals(Activity.RESULT_OK, shadowOf(a).getResultCode());
        HisBean back = (HisBean) shadowOf(a).getResultIntent().getSerializableExtra("his");
        assertEquals("点二", back.getAddress());
        assertTrue(a.isFinishing());
    }

    @Test
    public void longPressAsksAndDeletes() {
        HistoryActivity a = open();
        row(a, 0).performLongClick();
        waitFor(() -> dialog() != null);
        AlertDialog d = (AlertDialog) dialog();
        // The negative button must leave storage untouched.
        d.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        assertEquals(2, HistoryActivity.loadHistory().size());

        row(a, 0).performLongClick();
        // Each long press builds a new dialog. Waiting for one that differs from d makes sure the
        // positive click hits the second dialog, not the dismissed first one.
        waitFor(() -> dialog() != d);
        ((AlertDialog) dialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        waitFor(() -> !texts(a).contains("点一"));
        assertEquals("已删除", toast());
        List<HisBean> left = HistoryActivity.loadHistory();
        assertEquals(1, left.size());
        assertEquals("点二", left.get(0).getAddress());
        // Deleting keeps the screen open, unlike a tap.
        assertFalse(a.isFinishing());
    }
}
