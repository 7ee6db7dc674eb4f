/*
 * Checks the settings screen for a guest and for a logged-in user. A guest sees no logout or
 * cancel rows, but can open the two policy pages in WebActivity, with title and url extras, and
 * open system settings. For each account row, the test logs in, opens a fresh screen and confirms
 * with the negative button. It then expects the row's toast, a finishing screen, no remaining
 * login and a final USER_OUT broadcast.
 */
package com.tallatro.mockgps;

import android.content.DialogInterface;
import android.content.Intent;
import android.provider.Settings;
import android.view.View;

import com.tallatro.AppTestBase;
import com.tallatro.net.Constants;
import com.tallatro.utils.CommonUtils;

import org.junit.Test;
import org.robolectric.Robolectric;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

public class SettingsActivityTest extends AppTestBase {

    @Test
    public void pagesAndSystemSettingsOpenWithoutAccountRowsForGuest() {
        SettingsActivity a = Robolectric.buildActivity(SettingsActivity.class).setup().get();
        assertEquals(View.GONE, a.findViewById(R.id.rl_change).getVisibility());
        assertEquals(View.GONE, a.findViewById(R.id.rl_user_cancel).getVisibility());
        a.findViewById(R.id.rl_service).performClick();
        Intent i = nextStarted();
        assertEquals(WebActivity.class.getName(), i.getComponent().getClassName());
        assertEquals("服务协议", i.getStringExtra("title"));
        assertTrue(i.getStringExtra("url").endsWith("service_policy.html"));
        a.findViewById(R.id.rl_private).performClick();
        i = nextStarted();
        assertEquals(WebActivity.class.getName(), i.getComponent().getClassName());
        assertEquals("隐私政策", i.getStringExtra("title"));
        assertTrue(i.getStringExtra("url").endsWith("privacy_policy.html"));
        a.findViewById(R.id.rl_to_sys).performClick();
        assertEquals(Settings.ACTION_SETTINGS, nextStarted().getAction());
    }

    @Test
    public void logoutAndAccountCancelClearTokenAndSendUserOut() throws Exception {
        // Each pair is a view id name, resolved at runtime, and the toast expected after
        // confirming that row.
        String[][] rows = {{"rl_change", "退出成功"}, {"rl_user_cancel", "注销成功"}};
        for (String[] row : rows) {
            // login runs inside the loop because the first row clears the token.
            login(phone());
            SettingsActivity a = Robolectric.buildActivity(SettingsActivity.class).setup().get();
            View v = a.findViewById(a.getResources().getIdentifier(row[0], "id", a.getPackageName()));
            assertEquals(View.VISIBLE, v.getVisibility());
            v.performClick();
            waitFor(() -> dialog() != null && dialog().isShowing());
            press(DialogInterface.BUTTON_NEGATIVE);
            assertEquals(row[1], toast());
            assertTrue(a.isFinishing());
            assertFalse(CommonUtils.isUserLogin(app));
            // Only the most recent broadcast is checked, since the list keeps every broadcast of
            // the test, including those from the first row.
            Intent out = shadowOf(app).getBroadcastIntents().get(shadowOf(app).getBroadcastIntents().size() - 1);
            assertEquals(Constants.USER_OUT, out.getAction());
        }
    }
}
