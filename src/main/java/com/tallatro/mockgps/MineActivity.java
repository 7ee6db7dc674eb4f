/*
 * Shows the user's account screen: an identity and status header plus a list of entries leading to
 * other screens, dialogs and web pages. User data comes from the "user" extra when it is present,
 * otherwise from a server request. That request is repeated when a USER_LOGIN broadcast arrives or
 * an EventBus event of type 3 delivers a device id, and each response rewrites the header. A
 * non-empty "from" extra puts the screen in a reduced mode: a fixed welcome label, no share offer,
 * and the bug report and zcxp entries hidden. The receiver and the EventBus subscription
 * registered in onCreate are both released in onDestroy.
 */
package com.tallatro.mockgps;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.MenuItem;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.core.content.ContextCompat;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestOptions;
import com.tallatro.model.EventModel;
import com.tallatro.net.Constants;
import com.tallatro.net.OkHttpUtils;
import com.tallatro.net.beans.NewUserInfo;
import com.tallatro.utils.CommonUtils;
import com.tallatro.utils.SharedPreUtils;
import com.tallatro.views.activitys.LoginTwoActivity;
import com.tallatro.views.activitys.VipPayActivity;

import java.util.HashMap;
import java.util.Map;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;
import org.json.JSONObject;

public class MineActivity extends AppCompatActivity implements View.OnClickListener {
    LinearLayout nav_bug_report;
    MyBroadReceiver myBroadReceiver;
    TextView tv_user_id,user_pay_state;
    TextView tv_mine;
    /**
     * Account data for the header; null until the "user" extra or a server response supplies it,
     * and replaced by each later response.
     */
    NewUserInfo userInfo;
    ImageView imageView;
    TextView tv_version;
    /**
     * HTTP helper used by getUserInfo; initialised once in onCreate before any request can be
     * sent.
     */
    OkHttpUtils okHttpUtils;

    TextView tv_time;
    ImageView iv_llk;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_mine);

        userInfo = (NewUserInfo) getIntent().getSerializableExtra("user");
        nav_bug_report = findViewById(R.id.nav_bug_report);
        // The bug report entry, which opens IntroActivity, shows only when
        // CommonUtils.getXiaomiShow() is true; in "from" mode it is hidden again further down
        // regardless.
        if (CommonUtils.getXiaomiShow()) {
            nav_bug_report.setVisibility(View.VISIBLE);
        } else {
            nav_bug_report.setVisibility(View.GONE);
        }

        // Listens for USER_LOGIN so that a login elsewhere refreshes this screen; a registration
        // failure is printed and the screen carries on.
        myBroadReceiver = new MyBroadReceiver();
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction(Constants.USER_LOGIN);
        try {
            ContextCompat.registerReceiver(this, myBroadReceiver, intentFilter, ContextCompat.RECEIVER_EXPORTED);
        } catch (Exception e) {
            e.printStackTrace();
        }
        tv_user_id = findViewById(R.id.tv_user_id);
        user_pay_state = findViewById(R.id.user_pay_state);
        tv_version = findViewById(R.id.tv_version);
        tv_time = findViewById(R.id.tv_time);
        imageView = findViewById(R.id.imageView);

        okHttpUtils = new OkHttpUtils();
        okHttpUtils.init(null, this, false);
        if (userInfo != null) {
            // Status label rule, applied in three places: tips equal to the trial text give "--";
            // otherwise can_use 1 gives the in-use text and any other value gives the expired
            // text. For example, trial tips show "--" even when can_use is 1.
            if (TextUtils.isEmpty(getIntent().getStringExtra("from"))) {
                if (userInfo.getTips().equals("试用中")) {
                    tv_time.setText("--");
                }else {
                    if (userInfo.getCan_use()==1) {
                        tv_time.setText("使用中");
                    } else {
                        tv_time.setText("到期了");
                    }
                }
            } else {
                tv_time.setText("欢迎使用");
            }

            tv_user_id.setText(userInfo.getUserno());
            if (userInfo != null && !TextUtils.isEmpty(userInfo.getAvatar())) {
                RequestOptions requestOptions = RequestOptions.circleCropTransform();
                Glide.with(this)
                        .load(userInfo.getAvatar())
                        .apply(requestOptions)
                        .into(imageView);
            }
        } else {
            // No user was passed in, so the header is filled later from the server using the
            // stored token and the device IMEI.
            getUserInfo(CommonUtils.getUserToken(this), CommonUtils.getIMEI(this));
        }

        if (TextUtils.isEmpty(getIntent().getStringExtra("from"))) {
            // The share suffix on the version label appears only in normal mode, matching the
            // share button offered by the check-update dialog.
            tv_version.setText("当前版本( V " + CommonUtils.getLocalVersionName(this) + ")/分享给好友");
        } else {
            tv_version.setText("当前版本( V " + CommonUtils.getLocalVersionName(this) + ")");
        }

        // Shows the stored oaid, or a tap-to-fetch placeholder when none is stored yet; onEvent
        // stores new values but does not update this label.
        String oaId = SharedPreUtils.getInstance().getString(Constants.device_oaid, "点我获取设备号");
        user_pay_state.setText("ID："+ oaId);

        findViewById(R.id.nav_map).setOnClickListener(this);
        findViewById(R.id.nav_history).setOnClickListener(this);
        findViewById(R.id.nav_localmap).setOnClickListener(this);
        findViewById(R.id.nav_manage).setOnClickListener(this);
        findViewById(R.id.nav_bug_report).setOnClickListener(this);
        findViewById(R.id.nav_check).setOnClickListener(this);
        findViewById(R.id.nav_send).setOnClickListener(this);
        findViewById(R.id.nav_share).setOnClickListener(this);
        findViewById(R.id.nav_zcxp).setOnClickListener(this);
        findViewById(R.id.nav_yszc).setOnClickListener(this);
        findViewById(R.id.nav_fwxy).setOnClickListener(this);

        // Tapping while the placeholder is showing only disables the label, so later taps are
        // ignored; once a real id is shown, the tap does nothing.
        user_pay_state.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String s = user_pay_state.getText().toString();
                if (s.contains("点我获取设备号")) {
                    user_pay_state.setEnabled(false);
                }
            }
        });

        // Registered here and unregistered in onDestroy, so onEvent is delivered only while the
        // activity exists.
        EventBus.getDefault().register(this);

        // The zcxp entry is shown only for a passed-in user whose can_use is not 1, and never in
        // "from" mode; when userInfo is null it keeps its layout visibility. The status label is
        // then set again by the same rule as above.
        if (!TextUtils.isEmpty(getIntent().getStringExtra("from"))) {
            findViewById(R.id.nav_zcxp).setVisibility(View.GONE);
            findViewById(R.id.nav_bug_report).setVisibility(View.GONE);
        } else {
            if (userInfo!=null) {
                if (userInfo.getCan_use()==1) {
                    findViewById(R.id.nav_zcxp).setVisibility(View.GONE);
                } else {
                    findViewById(R.id.nav_zcxp).setVisibility(View.VISIBLE);
                }
                if (TextUtils.isEmpty(getIntent().getStringExtra("from"))) {
                    if (userInfo.getTips().equals("试用中")) {
                        tv_time.setText("--");
                    }else {
                        if (userInfo.getCan_use()==1) {
                            tv_time.setText("使用中");
                        } else {
                            tv_time.setText("到期了");
                        }
                    }
                } else {
                    tv_time.setText("欢迎使用");
                }
            }
        }

    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.nav_map) {

        } else if (id == R.id.nav_check) {
            // In normal mode the positive button copies a share link to the clipboard and shows a
            // toast; in "from" mode the dialog has only a button that closes it.
            if (TextUtils.isEmpty(getIntent().getStringExtra("from"))) {
                new AlertDialog.Builder(this)
                        .setTitle("检查更新")
                        .setMessage("您已经是最新版本，分享给好友吧")
                        .setPositiveButton("分享", new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                CommonUtils.copyText("http://share.example",MineActivity.this);
                                CommonUtils.showToast("复制链接成功，分享给好友吧");
                            }
                        }).show();
            } else {
                new AlertDialog.Builder(this)
                        .setTitle("检查更新")
                        .setMessage("您已经是最新版本")
                        .setPositiveButton("确定", new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {

                            }
                        }).show();
            }
        } else if (id == R.id.nav_history) {
            // Request code 100 marks the result as coming from the history screen.
            startActivityForResult(new Intent(this, HistoryActivity.class), 100);
        } else if (id == R.id.nav_localmap) {
            startActivity(new Intent(this, OfflineMapActivity.class));
        } else if (id == R.id.nav_manage) {
            // The settings, account-switch and zcxp entries each finish this screen after starting
            // the next one, so pressing back does not return here.
            startActivity(new Intent(this, SettingsActivity.class));
            finish();
        } else if (id == R.id.nav_bug_report) {
            startActivity(new Intent(this, IntroActivity.class));
        } else if (id == R.id.nav_send) {
            CommonUtils.connectUs(this);
        } else if (id == R.id.nav_share) {
            // Confirms that the WeChat and phone-number accounts are separate before opening the
            // login screen; the dialog's only button does both.
            new AlertDialog.Builder(this)
                    .setTitle("提示")
                    .setMessage("微信与手机号为两个独立账号")
                    .setNegativeButton("知道了", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            startActivity(new Intent(MineActivity.this, LoginTwoActivity.class));
                            finish();
                        }
                    }).show();
        } else if (id == R.id.nav_zcxp) {
            // Logged-in users go to the payment screen and others to login with a prompt; this
            // screen finishes in both cases.
            if (CommonUtils.isUserLogin(this)) {
                startActivity(new Intent(this, VipPayActivity.class));
            } else {
                startActivity(new Intent(this, LoginTwoActivity.class));
                CommonUtils.showToast("请先登录");
            }
            finish();
        } else if (id == R.id.nav_yszc) {
            // The privacy and service entries reuse WebActivity, passing the page title and URL as
            // extras.
            Intent intent = new Intent(this, WebActivity.class);
            intent.putExtra("title", "隐私政策");
            intent.putExtra("url", "http://www.app.example/privacy_policy.html");
            startActivity(intent);
        } else if (id == R.id.nav_fwxy) {
            Intent intent = new Intent(this, WebActivity.class);
            intent.putExtra("title", "服务协议");
            intent.putExtra("url", "http://www.app.example/service_policy.html");
            startActivity(intent);
        }
    }


    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        return super.onOptionsItemSelected(item);
    }

    /**
     * Both registrations made in onCreate are released here so neither outlives the activity.
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();
        EventBus.getDefault().unregister(this);
        unregisterReceiver(myBroadReceiver);
    }

    /**
     * Runs on the main thread because getUserInfo may show a dialog or start a request. Every
     * event's oaid is stored, but only type 3 triggers a refresh using that oaid as the device id.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEvent(EventModel event) {
        SharedPreUtils.getInstance().putString(Constants.device_oaid, event.getOaid());
        if (event.getType() == 3) {
            getUserInfo(CommonUtils.getUserToken(this), event.getOaid());
        }
    }

    /**
     * Fetches account data for this device. An empty device id shows a non-cancelable dialog
     * offering contact and sends nothing. Otherwise it posts device_sn and channel, adds token
     * only when one exists, and passes the success body to controlUserinfo.
     */
    private void getUserInfo(String token, String device_id) {
        if (TextUtils.isEmpty(device_id)) {
            new AlertDialog.Builder(this)
                    .setTitle("提示")
                    .setCancelable(false)
                    .setMessage("获取不到您的设备号，请尝试退出程序再进来。也可联系我们,或者尝试按照提示打开相关权限。")
                    .setNegativeButton("联系我们", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            CommonUtils.connectUs(MineActivity.this);
                        }
                    }).show();
            return;
        }
        Map<String, String> map = new HashMap<>();
        map.put("device_sn", device_id);
        map.put("channel", Constants.UM_CHANNLE);

        if (!TextUtils.isEmpty(token)) {
            map.put("token", token);
        }
        okHttpUtils.enqueuePost(Constants.userInfo, map, true, new OkHttpUtils.PostListener() {
            @Override
            public void postSuccessful(String data) {
                controlUserinfo(data);
            }
        });
    }


    /**
     * Parses the user info response. code 0 with errno 102 means the account is barred on this
     * device: a non-cancelable dialog offers switching account or contacting support, and the
     * header is left unchanged. Any other response has its "data" field parsed into NewUserInfo
     * and shown.
     */
    private void controlUserinfo(String data) {
        try {
            JSONObject result = new JSONObject(data);
            int code = result.getInt("code");
            if (code == 0) {
                // When code is 0, errno must be present; if it is missing, getInt throws and the
                // catch below leaves the screen unchanged.
                int errno = result.getInt("errno");
                if (errno == 102) {
                    new AlertDialog.Builder(this)
                            .setTitle("提示")
                            .setCancelable(false)
                            .setMessage("该微信账号已禁止在此设备上使用，请换其他账号登陆。如有疑问请联系开发者。")
                            .setPositiveButton("切换账号", new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    startActivity(new Intent(MineActivity.this,LoginTwoActivity.class));
                                }
                            })
                            .setNegativeButton("联系我们", new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    CommonUtils.connectUs(MineActivity.this);
                                }
                            }).show();
                    return;
                }
            }
            // A missing data field throws a JSONException, which the catch below handles without
            // touching the header.
            String dataStr = result.getString("data");
            userInfo = com.alibaba.fastjson.JSONObject.parseObject(dataStr, NewUserInfo.class);
            if (!TextUtils.isEmpty(getIntent().getStringExtra("from"))) {
                tv_time.setText("欢迎使用");
            } else {
                if (userInfo != null) {
                    if (userInfo.getTips().equals("试用中")) {
                        tv_time.setText("--");
                    }else {
                        if (userInfo.getCan_use()==1) {
                            tv_time.setText("使用中");
                        } else {
                            tv_time.setText("到期了");
                        }
                    }
                }
            }

            // Unlike onCreate, here the id is shown with a nickname label in front.
            tv_user_id.setText("用户昵称："+userInfo.getUserno());
            if (userInfo != null && !TextUtils.isEmpty(userInfo.getAvatar())) {
                RequestOptions requestOptions = RequestOptions.circleCropTransform();
                Glide.with(this)
                        .load(userInfo.getAvatar())
                        .apply(requestOptions)
                        .into(imageView);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Inner receiver so that it can call getUserInfo on the enclosing activity; on USER_LOGIN it
     * refetches with the current token and IMEI.
     */
    class MyBroadReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            if (action.equals(Constants.APP_UPDATE)) {

            } else if (action.equals(Constants.USER_LOGIN)) {
                getUserInfo(CommonUtils.getUserToken(MineActivity.this), CommonUtils.getIMEI(MineActivity.this));
            }
        }
    }
}
