/*
 * Shows a settings screen whose rows open the service agreement and privacy policy in WebActivity,
 * sign the user out, cancel the account, or open the system settings app. onCreate inflates the
 * layout, then initView binds the views and registers this activity as the one click listener, and
 * then the sign-out and cancellation rows are hidden unless CommonUtils reports a logged-in user.
 * onClick dispatches on the clicked view's id. Both account rows confirm through a dialog whose
 * button clears the stored token, broadcasts Constants.USER_OUT and closes the screen.
 */
package com.tallatro.mockgps;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.provider.Settings;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;

import com.tallatro.net.Constants;
import com.tallatro.utils.CommonUtils;
import com.tallatro.utils.SharedPreUtils;

public class SettingsActivity extends AppCompatActivity implements View.OnClickListener {

    LinearLayout back;
    TextView title;
    TextView done;
    ImageView ivRight;
    RelativeLayout rlTitle;
    RelativeLayout rlService;
    RelativeLayout rlPrivate;
    RelativeLayout rlChange;
    RelativeLayout rlUserCancel;
    RelativeLayout rlToSys;
    TextView tvTimeClose;
    LinearLayout llClose;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_settings);
        // initView must run before the visibility changes below, because rlChange and rlUserCancel
        // stay null until findViewById assigns them there.
        initView();
        title.setText("设置中心");
        // Login state is read once here, and nothing else in this class changes these rows, so
        // they keep this visibility while the screen stays open.
        if (CommonUtils.isUserLogin(this)) {
            rlChange.setVisibility(View.VISIBLE);
            rlUserCancel.setVisibility(View.VISIBLE);
        } else {
            rlChange.setVisibility(View.GONE);
            rlUserCancel.setVisibility(View.GONE);
        }
    }

    private void initView() {
        back = findViewById(R.id.back);
        title = findViewById(R.id.title);
        done = findViewById(R.id.done);
        ivRight = findViewById(R.id.iv_right);
        rlTitle = findViewById(R.id.rl_title);
        rlService = findViewById(R.id.rl_service);
        rlPrivate = findViewById(R.id.rl_private);
        rlChange = findViewById(R.id.rl_change);
        rlUserCancel = findViewById(R.id.rl_user_cancel);
        rlToSys = findViewById(R.id.rl_to_sys);
        tvTimeClose = findViewById(R.id.tv_time_close);
        llClose = findViewById(R.id.ll_close);
        // Only these six views get the shared listener, and onClick checks exactly these six ids.
        back.setOnClickListener(this);
        rlService.setOnClickListener(this);
        rlPrivate.setOnClickListener(this);
        rlChange.setOnClickListener(this);
        rlUserCancel.setOnClickListener(this);
        rlToSys.setOnClickListener(this);
    }

    @Override
    public void onClick(View view) {
        // The checks are separate ifs rather than else-ifs, but the ids differ, so each click
        // matches at most one branch.
        int id = view.getId();
        if (id == R.id.back) {
            finish();
        }
        if (id == R.id.rl_service) {
            //到服务协议
            Intent intent = new Intent(this, WebActivity.class);
            intent.putExtra("title", "服务协议");
            intent.putExtra("url", "http://www.policy-site.example/service_policy.html");
            startActivity(intent);
        }
        if (id == R.id.rl_private) {
            //到隐私政策
            Intent intent = new Intent(this, WebActivity.class);
            intent.putExtra("title", "隐私政策");
            intent.putExtra("url", "http://www.policy-site.example/privacy_policy.html");
            startActivity(intent);
        }
        // The dialog sets only a negative button, so dismissing it any other way leaves the stored
        // token untouched.
        if (id == R.id.rl_change) {
            //退出登陆
            new AlertDialog.Builder(this)
                    .setTitle("退出登录")
                    .setMessage("您将退出该账号")
                    .setNegativeButton("退出", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            //退出登陆
                            SharedPreUtils.getInstance().putString(Constants.USER_TOKEN, "");
                            //发送退出的广播
                            sendBroadcast(new Intent(Constants.USER_OUT));
                            CommonUtils.showToast("退出成功");
                            finish();
                        }
                    })
                    .show();
        }
        // Account cancellation runs the same local steps as sign-out and differs only in the
        // dialog text and the toast.
        if (id == R.id.rl_user_cancel) {
            //注销用户
            new AlertDialog.Builder(this)
                    .setTitle("账户注销")
                    .setMessage("您将注销该账号，12小时内可联系客服找回，12小时后您的信息将永久删除。")
                    .setNegativeButton("确定", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            //退出登陆
                            SharedPreUtils.getInstance().putString(Constants.USER_TOKEN, "");
                            //发送退出的广播
                            sendBroadcast(new Intent(Constants.USER_OUT));
                            CommonUtils.showToast("注销成功");
                            finish();
                        }
                    })
                    .show();
        }
        if (id == R.id.rl_to_sys) {
            //去系统设置
            Intent intent = new Intent(Settings.ACTION_SETTINGS);
            startActivity(intent);
        }
    }
}
