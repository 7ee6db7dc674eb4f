/*
 * Sets up process-wide services at application start. It keeps a static reference to itself,
 * installs a crash handler and records the install time. Only when a stored preference string is
 * non-empty does it go on to configure WebView, optional Baidu statistics and the Baidu map SDK,
 * each gated by its own stored preference.
 */
package com.tallatro.mockgps;

import android.app.ActivityManager;
import android.app.Application;
import android.content.Context;
import android.os.Build;
import android.text.TextUtils;
import android.webkit.WebView;

import com.baidu.mapapi.SDKInitializer;
import com.baidu.mapapi.common.BaiduMapSDKException;
import com.baidu.mobstat.StatService;
import com.tallatro.net.Constants;
import com.tallatro.utils.CommonUtils;
import com.tallatro.utils.CrashHandlerMine;
import com.tallatro.utils.SharedPreUtils;

import java.util.List;

/**
 * 引入百度地图定位sdk
 */

public class LocationApplication extends Application {

    /**
     * Set in onCreate; getAppContext returns null if called before the application has been
     * created.
     */
    private static LocationApplication app;
    public static final boolean isToShop =true;

    public static LocationApplication getAppContext() {
        return app;
    }
    @Override
    public void onCreate() {
        super.onCreate();
        app = this;
        CrashHandlerMine.getInstance().init(this);
        // The empty default means everything in the block below is skipped until a non-empty value
        // is stored under this key.
        String is_show_private = SharedPreUtils.getInstance().getString("is_show_private","");

        CommonUtils.initInstallTime();

        if (!TextUtils.isEmpty(is_show_private)) {
            // From Android P, one WebView data directory cannot be shared by several processes of
            // an app, so each process other than the main package process gets its own suffix.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
                String processName = getProcessName(this);
                if (!"com.tallatro.mockgps".equals(processName)) {
                    WebView.setDataDirectorySuffix(processName);
                }
            }
            String isGoToMoc = SharedPreUtils.getInstance().getString(Constants.IS_GO_TO_MOC, "");
            if (!TextUtils.isEmpty(isGoToMoc)) {
                StatService.init(this, "YOUR_BAIDU_MTJ_APP_KEY", Constants.UM_CHANNLE);
                //采集日志
                StatService.setAuthorizedState(this, true);
            }
            // The privacy flag is set before initialize and is true only when IS_LOCPER_GET holds
            // a non-empty value.
            String checkGPS = SharedPreUtils.getInstance().getString(Constants.IS_LOCPER_GET, "");
            if (TextUtils.isEmpty(checkGPS)) {
                SDKInitializer.setAgreePrivacy(this, false);
            } else {
                SDKInitializer.setAgreePrivacy(this, true);
            }
            try {
                SDKInitializer.initialize(this);
            } catch (BaiduMapSDKException e) {
            }
        }
    }

    /**
     * Finds this process's name by matching the current pid in the running-process list; returns
     * null for a null context or when no entry matches.
     */
    private String getProcessName(Context context) {
        if (context == null) return null;
        ActivityManager manager = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        List<ActivityManager.RunningAppProcessInfo> processInfoList = manager.getRunningAppProcesses();
        for (ActivityManager.RunningAppProcessInfo processInfo : processInfoList) {
            if (processInfo.pid == android.os.Process.myPid()) {
                return processInfo.processName;
            }
        }
        return null;
    }
}
