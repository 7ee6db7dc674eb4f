/*
 * Offers three buttons that call the feedback endpoints to submit, list and delete. Each handler
 * first reads the user token; an empty token shows a login prompt and closes the screen, and
 * otherwise a POST carrying the token is queued through OkHttpUtils. The list call stores its
 * parsed entries in feadbackBeanList, and the delete button later reads that list to pick the
 * entry to remove. The responses to submit and delete are not processed.
 */
package com.tallatro.views.activitys;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;

import androidx.appcompat.app.AppCompatActivity;

import com.tallatro.mockgps.R;
import com.tallatro.net.Constants;
import com.tallatro.net.OkHttpUtils;
import com.tallatro.net.beans.FeadbackBean;
import com.tallatro.utils.CommonUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONObject;

public class FeedbackActivity extends AppCompatActivity {

    /**
     * A single client, initialised once in onCreate before any button can fire, serves all three
     * buttons.
     */
    OkHttpUtils okHttpUtils;

    /**
     * Starts empty and is replaced by each successful list response; delete sends nothing until a
     * list has been fetched with at least one entry.
     */
    List<FeadbackBean> feadbackBeanList;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_feedback);

        okHttpUtils = new OkHttpUtils();
        okHttpUtils.init(null, this, false);

        feadbackBeanList = new ArrayList<>();

        findViewById(R.id.btn_tijiao).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                String token = CommonUtils.getUserToken(FeedbackActivity.this);
                if (!TextUtils.isEmpty(token)) {
                    Map<String, String> map = new HashMap<>();
                    map.put("token", CommonUtils.getUserToken(FeedbackActivity.this));
                    // The submitted content and contact are fixed values, not text the user
                    // entered.
                    map.put("content", "很好，很好用！");
                    map.put("contact", "13000000000");
                    okHttpUtils.enqueuePost(Constants.api_feedback, map, true, new OkHttpUtils.PostListener() {
                        @Override
                        public void postError(String error) {
                            // Errors are left to the base listener's default handling; the same
                            // holds for the other two requests.
                            super.postError(error);
                        }

                        @Override
                        public void postSuccessful(String s) {
                        }
                    });
                } else {
                    CommonUtils.showToast("请先登录");
                    finish();
                }

            }
        });

        findViewById(R.id.btn_liebiao).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                String token = CommonUtils.getUserToken(FeedbackActivity.this);
                if (!TextUtils.isEmpty(token)) {
                    Map<String, String> map = new HashMap<>();
                    map.put("token", CommonUtils.getUserToken(FeedbackActivity.this));
                    okHttpUtils.enqueuePost(Constants.api_feedbacklist, map, true, new OkHttpUtils.PostListener() {
                        @Override
                        public void postError(String error) {
                            super.postError(error);
                        }

                        @Override
                        public void postSuccessful(String s) {
                            try {
                                JSONObject jsonObject = new JSONObject(s);
                                final int code = jsonObject.getInt("code");
                                // Only code 1 replaces the list. Any other code, or a parse error,
                                // leaves the previous list in place and shows no message.
                                if (code == 1) {
                                    String data = jsonObject.getString("data");
                                    feadbackBeanList = com.alibaba.fastjson.JSONObject.parseArray(data, FeadbackBean.class);
                                }
                            } catch (Exception e) {

                            }
                        }
                    });
                } else {
                    CommonUtils.showToast("请先登录");
                    finish();
                }

            }
        });

        findViewById(R.id.btn_delete).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                String token = CommonUtils.getUserToken(FeedbackActivity.this);
                if (!TextUtils.isEmpty(token)) {
                    // Only the first entry of the last fetched list is sent for deletion, and the
                    // local list is not changed afterwards.
                    if(feadbackBeanList!=null&&feadbackBeanList.size()>0){
                        Map<String, String> map = new HashMap<>();
                        map.put("token", CommonUtils.getUserToken(FeedbackActivity.this));
                        map.put("id", feadbackBeanList.get(0).getId());
                        okHttpUtils.enqueuePost(Constants.api_feedbackdel, map, true, new OkHttpUtils.PostListener() {
                            @Override
                            public void postError(String error) {
                                super.postError(error);
                            }

                            @Override
                            public void postSuccessful(String s) {

                            }
                        });
                    }

                } else {
                    CommonUtils.showToast("请先登录");
                    finish();
                }



            }
        });

    }
}
