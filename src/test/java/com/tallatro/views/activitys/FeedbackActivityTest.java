/*
 * Exercises the feedback screen against the server. A logged-in user submits twice, lists the
 * entries, deletes the first one and lists again; stored() asks the server's list endpoint
 * directly, so the counts do not rely on the screen. Without a token, each of the three buttons
 * shows a login toast and closes the screen.
 */
package com.tallatro.views.activitys;

import com.alibaba.fastjson.JSONObject;
import com.tallatro.AppTestBase;
import com.tallatro.mockgps.R;
import com.tallatro.net.Constants;

import org.junit.Test;
import org.robolectric.Robolectric;

import okhttp3.FormBody;
import okhttp3.OkHttpClient;
import okhttp3.Request;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

public class FeedbackActivityTest extends AppTestBase {

    /** The user's feedback entries as the server keeps them. */
    private static int stored(String token) {
        // Any network or parse failure is rethrown unchecked so the method can be called inside
        // waitFor lambdas.
        try {
            String body = new OkHttpClient().newCall(new Request.Builder().url(Constants.api_feedbacklist)
                    .post(new FormBody.Builder().add("token", token).build()).build()).execute().body().string();
            // Counts the entries in the data array of the JSON reply; a reply without that array
            // throws and fails the test.
            return JSONObject.parseObject(body).getJSONArray("data").size();
        } catch (Exception e) {
            throw new RuntimeException(e);
        }
    }

    @Test
    public void submitListDeleteFirst() throws Exception {
        String token = login("13900250001");
        FeedbackActivity a = Robolectric.buildActivity(FeedbackActivity.class).setup().get();
        a.findViewById(R.id.btn_tijiao).performClick();
        waitFor(() -> stored(token) == 1);
        a.findViewById(R.id.btn_tijiao).performClick();
        waitFor(() -> stored(token) == 2);
        a.findViewById(R.id.btn_liebiao).performClick();
        // The list field is filled from the server's reply, which arrives later, so it is polled.
        waitFor(() -> a.feadbackBeanList.size() == 2);
        String first = a.feadbackBeanList.get(0).getId();
        a.findViewById(R.id.btn_delete).performClick();
        waitFor(() -> stored(token) == 1);
        a.findViewById(R.id.btn_liebiao).performClick();
        waitFor(() -> a.feadbackBeanList.size() == 1);
        // Delete removes the first listed entry, so the one that remains must have a different id.
        assertTrue(!first.equals(a.feadbackBeanList.get(0).getId()));
    }

    @Test
    public void withoutTokenToastAndClose() {
        for (int button : new int[]{R.id.btn_tijiao, R.id.btn_liebiao, R.id.btn_delete}) {
            FeedbackActivity a = Robolectric.buildActivity(FeedbackActivity.class).setup().get();
            a.findViewById(button).performClick();
            assertEquals("请先登录", toast());
            assertTrue(a.isFinishing());
        }
    }
}
