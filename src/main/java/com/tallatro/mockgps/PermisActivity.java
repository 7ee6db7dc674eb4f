/*
 * Shows a screen reporting whether location and storage permissions are granted and whether the
 * app is exempt from battery optimizations, with buttons that open the matching system settings
 * pages. initView binds the views and click handlers once in onCreate. onResume re-runs every
 * status check each time the screen returns to the foreground, so changes the user made in system
 * settings show up on return. onClick sends taps to closing the screen, the app details page, or
 * the battery-exemption request.
 */
package com.tallatro.mockgps;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Bundle;
import android.provider.Settings;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import com.tallatro.utils.CommonUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * Implements the click listener itself so one onClick switch on view IDs serves every wired
 * button.
 */
public class PermisActivity extends AppCompatActivity implements View.OnClickListener {

    TextView title;
    TextView submit;
    TextView tvPos;
    TextView tvWenjian;
    TextView tvInstall;
    LinearLayout back;
    private final int NOTIFICATIONS_PERMISSION_REQUEST_CODE = 0x80;

    TextView tvOk;
    TextView tvBatteryOk;
    ImageView iv_qx;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_permis);
        // Must run after setContentView, because findViewById finds nothing before the layout is
        // inflated, and the setOnClickListener calls would then fail.
        initView();

    }
    TextView tv_noti;
    LinearLayout ll_noti;
    private void initView() {
        back = findViewById(R.id.back);
        title = findViewById(R.id.title);
        submit = findViewById(R.id.submit);
        tvPos = findViewById(R.id.tv_pos);
        tvWenjian = findViewById(R.id.tv_wenjian);
        tvInstall = findViewById(R.id.tv_install);
        tvOk = findViewById(R.id.tv_ok);
        tvBatteryOk = findViewById(R.id.tv_battery_ok);
        tv_noti=findViewById(R.id.tv_noti);
        ll_noti=findViewById(R.id.ll_noti);
        iv_qx=findViewById(R.id.iv_qx);

        // Only these three views get the listener, so onClick never sees taps from any other view.
        back.setOnClickListener(this);
        tvOk.setOnClickListener(this);
        tvInstall.setOnClickListener(this);
    }

    @Override
    protected void onResume() {
        // The checks live here rather than in onCreate so that coming back from a settings page
        // refreshes the labels.
        super.onResume();
        initWenjian();
        initPos();
        initInstall();

        initBattery();
    }

    private void initInstall() {
    }

    private void initBattery() {
        // Exactly one of the two views is visible: the "ok" label when exempt, or the request
        // button otherwise.
        if (CommonUtils.isIgnoringBatteryOptimizations(this)) {
            tvBatteryOk.setVisibility(View.VISIBLE);
            tvInstall.setVisibility(View.GONE);
        } else {
            tvBatteryOk.setVisibility(View.GONE);
            tvInstall.setVisibility(View.VISIBLE);

        }
    }

    private void initPos() {
        // Collects the location permissions not yet granted, and only its size is used. For
        // example, fine denied and coarse granted gives size 1, so the label shows "未获取" (not
        // obtained) in the accent color.
        List<String> mp = new ArrayList<>();
        if (checkSelfPermission(Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
            mp.add(Manifest.permission.ACCESS_FINE_LOCATION);
        }
        if (checkSelfPermission(Manifest.permission.ACCESS_COARSE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
            mp.add(Manifest.permission.ACCESS_COARSE_LOCATION);
        }
        // Empty means both permissions are granted, shown as "已获取" (obtained).
        if (mp.size() == 0) {
            tvPos.setText("已获取");
            tvPos.setTextColor(getResources().getColor(R.color.item_content_font));

        } else {
            tvPos.setText("未获取");
            tvPos.setTextColor(getResources().getColor(R.color.colorAccent));

        }
    }

    private void initWenjian() {
        List<String> mp = new ArrayList<>();
        // Same pattern for storage: both read and write must be granted for the label to read
        // "已获取".
        if (checkSelfPermission(Manifest.permission.READ_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
            mp.add(Manifest.permission.READ_EXTERNAL_STORAGE);
        }

        if (checkSelfPermission(Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
            mp.add(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        }
        if (mp.size() == 0) {
            tvWenjian.setText("已获取");
            tvWenjian.setTextColor(getResources().getColor(R.color.item_content_font));
        } else {
            tvWenjian.setText("未获取");
            tvWenjian.setTextColor(getResources().getColor(R.color.colorAccent));
        }

    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.back:
                this.finish();
                break;
            case R.id.tv_ok:
                gotoAppDetailIntent(this);
                break;
            case R.id.tv_install:
                try {
                    // The "package:" URI names this app as the target. The try block catches a
                    // failed startActivity, for example when no activity handles this action, and
                    // logs it so the screen stays open.
                    Intent intent = new Intent(Settings.ACTION_REQUEST_IGNORE_BATTERY_OPTIMIZATIONS);
                    intent.setData(Uri.parse("package:"+getPackageName()));
                    startActivity(intent);
                }catch (Exception e){
                    e.printStackTrace();
                }
                break;
        }
    }

    /**
     * 跳转到权限设置界面
     */
    public static void gotoAppDetailIntent(Activity activity) {
        // 跳转到应用设置界面
        Intent goToSettings = new Intent();
        // Opens the system details page for the given activity's package, where permissions can be
        // granted by hand. It is static so other activities can call it. Unlike the battery
        // request, a failed start here is not caught.
        goToSettings.setAction(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
        goToSettings.setData(Uri.parse("package:" + activity.getPackageName()));
        activity.startActivity(goToSettings);

    }
}
