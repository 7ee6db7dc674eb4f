/*
 * Runs the home screen's update check against the server, with the offered version set through the
 * stubserver.version system property, which is cleared in finally so it cannot leak into other
 * tests. homeWithUpdateDialog waits for the NiceDialog fragment, and view() reads a view from
 * inside it. The install test runs DownloadService by hand from the intent home started, waits for
 * the progress dialog and the installer intent, then reopens home to check that the package
 * already on disk is reused. checkInstaller holds the rules every installer intent must meet.
 */
package com.tallatro.update;

import android.app.Dialog;
import android.content.Intent;
import android.net.Uri;
import android.os.Process;
import android.widget.TextView;

import androidx.fragment.app.FragmentActivity;

import com.tallatro.AppTestBase;
import com.tallatro.mockgps.HomeActivity;
import com.tallatro.mockgps.R;
import com.tallatro.model.VersionBean;
import com.tallatro.net.Constants;
import com.tallatro.service.DownloadService;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowProcess;

import java.io.File;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

/** Update check, update dialog, download with progress, installer through the FileProvider, browser. */
public class AppUpdateTest extends AppTestBase {

    private HomeActivity homeWithUpdateDialog() {
        HomeActivity home = Robolectric.buildActivity(HomeActivity.class, new Intent()).setup().get();
        // The dialog appears only after the check's answer arrives, so the test polls for the
        // fragment tag.
        waitFor(() -> home.getSupportFragmentManager().findFragmentByTag("NiceDialog") != null);
        return home;
    }

    private static TextView view(FragmentActivity a, int id) {
        return a.getSupportFragmentManager().findFragmentByTag("NiceDialog").requireView().findViewById(id);
    }

    @Test
    public void homeChecksSilently() {
        HomeActivity home = Robolectric.buildActivity(HomeActivity.class, new Intent()).setup().get();
        waitFor(() -> !ShadowLog.getLogsForTag("TAGS").isEmpty()); // the check's answer arrived
        // Waiting on a condition that is already true gives queued callbacks a chance to run
        // before the checks that nothing was shown.
        waitFor(() -> true);
        assertNull(dialog());
        assertNull(toast());
        assertNull(home.getSupportFragmentManager().findFragmentByTag("NiceDialog"));
        // a small package may finish before any progress dialog was shown
        app.sendBroadcast(new Intent(Constants.APP_UPDATE).putExtra("progress", 100));
        waitFor(() -> true);
        assertFalse(home.isFinishing());
    }

    @Test
    public void updateDownloadsWithProgressAndOpensInstaller() throws Exception {
        System.setProperty("stubserver.version", "2");
        try {
            HomeActivity home = homeWithUpdateDialog();
            assertTrue(view(home, R.id.tv_tip).getText().toString().contains("版本号 2"));
            view(home, R.id.tv_sure).performClick();
            // Tapping update does not download on the spot; it starts DownloadService with the
            // chosen VersionBean as a serializable extra.
            Intent service = shadowOf(app).getNextStartedService();
            assertEquals(DownloadService.class.getName(), service.getComponent().getClassName());
            assertEquals(2, ((VersionBean) service.getSerializableExtra("VersionBean")).getCode());

            // Robolectric does not run started services, so the service is created and handed the
            // captured intent with start id 1.
            Robolectric.buildService(DownloadService.class, service).create().startCommand(0, 1);
            waitFor(() -> dialog() instanceof android.app.AlertDialog);
            Dialog progress = dialog();
            assertTrue(texts(progress).contains("正在下载更新包"));
            // The one-element array lets the lambda keep the intent it polled for, because a local
            // captured by a lambda must be effectively final.
            Intent[] install = new Intent[1];
            waitFor(() -> (install[0] = nextStarted()) != null);
            waitFor(() -> !progress.isShowing());
            checkInstaller(install[0]);
            // The package is saved under files/downloads and named after the version code, so
            // version 2 gives update_2.apk.
            File apk = new File(app.getFilesDir(), "downloads/update_2.apk");
            assertTrue(apk.length() > 0);

            // the package is already there: "update" installs it without a new download
            HomeActivity again = homeWithUpdateDialog();
            view(again, R.id.tv_sure).performClick();
            checkInstaller(nextStarted());
            assertNull(shadowOf(app).getNextStartedService());
        } finally {
            System.clearProperty("stubserver.version");
        }
    }

    /**
     * The installer must receive a content URI from the app's FileProvider, not a file path, with
     * read permission granted, or the package installer could not open the file.
     */
    private static void checkInstaller(Intent i) {
        assertEquals(Intent.ACTION_VIEW, i.getAction());
        assertEquals("application/vnd.android.package-archive", i.getType());
        Uri uri = i.getData();
        assertEquals("content", uri.getScheme());
        assertEquals("com.tallatro.mockgps.fileprovider", uri.getAuthority());
        assertTrue(uri.getPath().endsWith("update_2.apk"));
        assertTrue((i.getFlags() & Intent.FLAG_GRANT_READ_URI_PERMISSION) != 0);
    }

    @Test
    public void browserButtonOpensUpdatePage() {
        System.setProperty("stubserver.version", "3");
        try {
            HomeActivity home = homeWithUpdateDialog();
            // The browser button opens the download page on the host and then kills the app's own
            // process, without starting the download service.
            view(home, R.id.tv_ty).performClick();
            Intent browser = nextStarted();
            assertEquals(Intent.ACTION_VIEW, browser.getAction());
            assertEquals(Constants.HOST + "download/app.apk", browser.getDataString());
            assertTrue(ShadowProcess.wasKilled(Process.myPid()));
            assertNull(shadowOf(app).getNextStartedService());
        } finally {
            System.clearProperty("stubserver.version");
        }
    }
}
