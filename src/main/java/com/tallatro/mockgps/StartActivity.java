/*
 * Shows a welcome screen that checks five runtime permissions, then either forwards to
 * HomeActivity after a short delay or waits for a button press. getPersimmions collects each
 * permission not yet granted into the permissions list and requests them all in one batch with
 * code 127. When nothing is missing, startButton2 appears and HomeActivity opens after 2000 ms.
 * Otherwise startBtn appears and opens it on tap. startMain starts HomeActivity and finishes this
 * activity.
 */
package com.tallatro.mockgps;

import android.Manifest;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.View;
import android.widget.Button;

import androidx.appcompat.app.AppCompatActivity;
import androidx.core.app.ActivityCompat;

import java.util.ArrayList;

/**
 * 介绍界面简介界面
 *
 */

public class StartActivity extends AppCompatActivity {

    private Button startBtn;
    private Button startButton2;
    private final int SDK_PERMISSION_REQUEST = 127;
    private String permissionInfo;
    /**
     * Filled by getPersimmions, and its size decides which button onCreate shows.
     */
    private ArrayList<String> permissions;
    private Handler handler;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.welcome);

        startBtn = findViewById(R.id.startButton);
        startButton2 = findViewById(R.id.startButton2);
        permissions = new ArrayList<>();

        // startBtn starts hidden and is shown only when some permission is still missing.
        startBtn.setVisibility(View.GONE);
        // android 6.0申请动态权限
        getPersimmions();
        Log.d("START", "" + permissions.size());
        // The size is read right after the request is sent, so it counts permissions that were
        // missing before the user answered. The button choice is not revisited later, since
        // onRequestPermissionsResult only calls super.
        if (permissions.size() == 0) {
            startButton2.setVisibility(View.VISIBLE);
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    // Back during the wait has already closed this screen.
                    if (!isFinishing()) {
                        startMain();
                    }
                }
            },2000);

        } else {
            startBtn.setVisibility(View.VISIBLE);
        }
        //进入主页按钮
        startBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startMain();
            }
        });

        startButton2.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
            }
        });
    }

    private void startMain() {
        startActivity(new Intent(StartActivity.this, HomeActivity.class));
        finish();
    }


    private void getPersimmions() {

        // Activity.checkSelfPermission exists from API 23. Each missing permission is appended in
        // this order, so the batch holds at most five entries.
        if (checkSelfPermission( Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
            permissions.add(Manifest.permission.ACCESS_FINE_LOCATION);
        }
        if (checkSelfPermission( Manifest.permission.ACCESS_COARSE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
            permissions.add(Manifest.permission.ACCESS_COARSE_LOCATION);
        }

        if (checkSelfPermission(Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
            permissions.add(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        }

        if (ActivityCompat.checkSelfPermission(this, Manifest.permission.ACCESS_WIFI_STATE) != PackageManager.PERMISSION_GRANTED) {
            permissions.add( Manifest.permission.ACCESS_WIFI_STATE);
        }

        if (ActivityCompat.checkSelfPermission(this, Manifest.permission.READ_PHONE_STATE) != PackageManager.PERMISSION_GRANTED) {
            permissions.add( Manifest.permission.READ_PHONE_STATE);
        }

        // addPermission appends WRITE_EXTERNAL_STORAGE only when it is not already listed, so the
        // earlier check cannot make it appear twice.
        if(addPermission(permissions, Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
            permissionInfo += "Manifest.permission.WRITE_EXTERNAL_STORAGE Deny \n";
        }
        if (permissions.size() > 0) {
            // One call asks for every collected permission, and no request is made when the list
            // is empty.
            requestPermissions(permissions.toArray(new String[permissions.size()]), SDK_PERMISSION_REQUEST);
        }
    }

    /**
     * Returns true when the permission is already granted or a rationale should be shown.
     * Otherwise it makes sure the permission is in the list and returns false.
     * shouldShowRequestPermissionRationale is true only after an earlier denial that did not
     * choose never-ask-again.
     */
    private boolean addPermission(ArrayList<String> permissionsList, String permission) {

        if (checkSelfPermission(permission) != PackageManager.PERMISSION_GRANTED) { // 如果应用没有获得对应权限,则添加到列表中,准备批量申请
            if (shouldShowRequestPermissionRationale(permission)) {
                return true;
            } else {
                if (!permissionsList.contains(permission)) {
                    permissionsList.add(permission);
                }
                return false;
            }

        } else {
            return true;
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
    }

}
