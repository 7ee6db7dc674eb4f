/*
 * Static helpers that keep no state of their own. Persistent values go through SharedPreUtils, and
 * toasts go through LocationApplication's context, so both need the Application to exist first.
 * Login state comes from whether a stored token is non-empty. The device id falls back to a stored
 * random UUID. Install time, ad gating and the oaid state are kept as preference values. Lookups
 * that can fail, such as package info and the crash file, return 0, false or an empty string
 * instead of throwing.
 */
package com.tallatro.utils;

import android.content.ActivityNotFoundException;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.res.Resources;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Build;
import android.os.PowerManager;
import android.provider.Settings;
import android.text.TextUtils;
import android.widget.Toast;

import com.tallatro.mockgps.LocationApplication;
import com.tallatro.net.Constants;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.util.UUID;

/**
 * 常用工具：登录状态、设备信息、版本、网络、提示、剪贴板、联系我们、安装时间等。
 */
public class CommonUtils {

    /**
     * Returns "" when no token has been stored, which isUserLogin treats as logged out.
     */
    public static String getUserToken(Context context) {
        return SharedPreUtils.getInstance().getString(Constants.USER_TOKEN, "");
    }

    public static boolean isUserLogin(Context context) {
        // A null or empty token means logged out. Any non-empty string counts as logged in, and no
        // check is made against the server.
        return !TextUtils.isEmpty(getUserToken(context));
    }

    /**
     * ANDROID_ID; without one, a random id made once and kept in preferences.
     */
    public static String getIMEI(Context context) {
        String id = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
        if (TextUtils.isEmpty(id)) {
            // The fallback UUID is written on first use and read back on later calls, so the id
            // stays stable until app data is cleared.
            id = SharedPreUtils.getInstance().getString("device_uuid", "");
            if (TextUtils.isEmpty(id)) {
                id = UUID.randomUUID().toString();
                SharedPreUtils.getInstance().putString("device_uuid", id);
            }
        }
        return id;
    }

    public static int getLocalVersionCode(Context context) {
        try {
            return context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionCode;
        } catch (PackageManager.NameNotFoundException e) {
            // A failed lookup gives 0. Keys built from the version code, such as the trial keys,
            // then end in 0.
            return 0;
        }
    }

    public static String getLocalVersionName(Context context) {
        try {
            return context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionName;
        } catch (PackageManager.NameNotFoundException e) {
            return "";
        }
    }

    public static boolean getNetWorkStart(Context context) {
        ConnectivityManager manager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo info = manager.getActiveNetworkInfo();
        // False both when there is no active network and when one exists but is not connected.
        return info != null && info.isConnected();
    }

    public static int getNumberOfCPUCores() {
        return Runtime.getRuntime().availableProcessors();
    }

    public static void showToast(String msg) {
        // The application context lets a toast be raised from anywhere, but the call still has to
        // run on a thread with a Looper, which is why the OkHttpUtils callbacks come back on the
        // main thread.
        Toast.makeText(LocationApplication.getAppContext(), msg, Toast.LENGTH_SHORT).show();
    }

    public static void showToastLong(String msg) {
        Toast.makeText(LocationApplication.getAppContext(), msg, Toast.LENGTH_LONG).show();
    }

    public static void copyText(String text, Context context) {
        ClipboardManager manager = (ClipboardManager) context.getSystemService(Context.CLIPBOARD_SERVICE);
        // "text" is only the clip's label; the clipboard content is the given plain text.
        manager.setPrimaryClip(ClipData.newPlainText("text", text));
    }

    /**
     * 联系我们：给客服邮箱写邮件。
     */
    public static void connectUs(Context context) {
        // ACTION_SENDTO with a mailto URI limits the choice to mail apps. When none is installed,
        // the toast gives the address instead.
        Intent intent = new Intent(Intent.ACTION_SENDTO, Uri.parse("mailto:support@mockgps.example"));
        intent.putExtra(Intent.EXTRA_SUBJECT, "意见反馈");
        try {
            context.startActivity(intent);
        } catch (ActivityNotFoundException e) {
            showToast("未找到邮件应用，请发邮件至 support@mockgps.example");
        }
    }

    public static int dpToPx(int dp) {
        // Uses the system density and adds 0.5 to round to the nearest pixel. For example, 10 dp
        // at density 2.75 gives 27.5 + 0.5 = 28 px.
        return (int) (dp * Resources.getSystem().getDisplayMetrics().density + 0.5f);
    }

    public static boolean checkAppInstalled(Context context, String packageName) {
        try {
            // Only whether the package exists matters here; flag 0 asks for no extra package data.
            context.getPackageManager().getPackageInfo(packageName, 0);
            return true;
        } catch (PackageManager.NameNotFoundException e) {
            return false;
        }
    }

    /**
     * Stores the time of the first start once (milliseconds, as text).
     */
    public static void initInstallTime() {
        // Checking first means later starts never move the stored time forward.
        if (TextUtils.isEmpty(SharedPreUtils.getInstance().getString("install_time", ""))) {
            SharedPreUtils.getInstance().putString("install_time", String.valueOf(System.currentTimeMillis()));
        }
    }

    /**
     * No splash ad during the first day after install.
     */
    public static boolean checkShowAd() {
        String installTime = SharedPreUtils.getInstance().getString("install_time", "");
        // If initInstallTime has never run, no ad is shown at all.
        if (TextUtils.isEmpty(installTime)) {
            return false;
        }
        // Compares the elapsed milliseconds with one day, 86,400,000 ms. Installed 23 hours ago
        // gives false; installed 25 hours ago gives true.
        return System.currentTimeMillis() - Long.parseLong(installTime) >= 24 * 60 * 60 * 1000L;
    }

    /**
     * The tutorial entry is shown on Xiaomi phones only.
     */
    public static boolean getXiaomiShow() {
        // The case-insensitive match accepts any capitalisation of the manufacturer string.
        return "xiaomi".equalsIgnoreCase(Build.MANUFACTURER);
    }

    public static boolean isIgnoringBatteryOptimizations(Context context) {
        // Before Android 6.0 there are no battery optimizations to be exempt from, so true is
        // reported.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
            return true;
        }
        PowerManager powerManager = (PowerManager) context.getSystemService(Context.POWER_SERVICE);
        return powerManager.isIgnoringBatteryOptimizations(context.getPackageName());
    }

    public static boolean isOpenDevelopmentSetting(Context context) {
        // Reads the global developer options switch. When the setting is absent, the default 0
        // counts as off.
        return Settings.Global.getInt(context.getContentResolver(), Settings.Global.DEVELOPMENT_SETTINGS_ENABLED, 0) != 0;
    }

    public static int getOaidState() {
        // Gives 0 when nothing has been stored; any other value is whatever was last passed to
        // setOaidState.
        return SharedPreUtils.getInstance().getInt("oaid_state", 0);
    }

    public static void setOaidState(int state) {
        SharedPreUtils.getInstance().putInt("oaid_state", state);
    }

    /**
     * The text CrashHandlerMine saved in files/crash.txt, or "" when there is none.
     */
    public static String getStringError(Context context) {
        // Same file name under getFilesDir() that CrashHandlerMine writes.
        File file = new File(context.getFilesDir(), "crash.txt");
        if (!file.exists()) {
            return "";
        }
        try {
            FileInputStream in = new FileInputStream(file);
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buffer = new byte[4096];
            int len;
            while ((len = in.read(buffer)) != -1) {
                out.write(buffer, 0, len);
            }
            in.close();
            // Decoded as UTF-8, the encoding the crash handler writes. Any read error gives "",
            // the same as a missing file.
            return out.toString("UTF-8");
        } catch (Exception e) {
            return "";
        }
    }
}
