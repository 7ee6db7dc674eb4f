/*
 * Checks the crash report path. An exception thrown on a background thread is saved, and a later
 * error screen shows it with its cause and copies the text to the clipboard when tapped. Before
 * any crash the screen's text stays empty.
 */
package com.tallatro.views.activitys;

import android.content.ClipboardManager;
import android.content.Context;
import android.widget.TextView;

import com.tallatro.AppTestBase;
import com.tallatro.mockgps.R;

import org.junit.Test;
import org.robolectric.Robolectric;

import java.net.UnknownHostException;

import static org.junit.Assert.*;

public class ErrorActivityTest extends AppTestBase {

    /** The cause is one whose stack Android's Log.getStackTraceString leaves empty. */
    @Test
    public void uncaughtExceptionIsSavedShownAndCopied() throws Exception {
        TextView none = Robolectric.buildActivity(ErrorActivity.class).setup().get().findViewById(R.id.tv_error);
        waitFor(() -> none.getText().length() == 0);

        // The thread is joined so that handling of the uncaught exception has finished before the
        // error screen is opened.
        Thread t = new Thread(() -> {
            throw new IllegalStateException("坏掉了 boom", new UnknownHostException("example.invalid"));
        });
        t.start();
        t.join();

        ErrorActivity a = Robolectric.buildActivity(ErrorActivity.class).setup().get();
        TextView tv = a.findViewById(R.id.tv_error);
        // The text is polled rather than read once, and both the message line and the cause line
        // must be present.
        waitFor(() -> tv.getText().toString().contains("IllegalStateException: 坏掉了 boom")
                && tv.getText().toString().contains("Caused by: java.net.UnknownHostException"));
        tv.performClick();
        assertEquals("复制成功", toast());
        ClipboardManager cm = (ClipboardManager) app.getSystemService(Context.CLIPBOARD_SERVICE);
        assertEquals(tv.getText().toString(), cm.getPrimaryClip().getItemAt(0).getText().toString());
    }
}
