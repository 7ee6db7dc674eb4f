/*
 * Starts an ACTION_VIEW intent for a URL. If no installed app can handle it, the
 * ActivityNotFoundException is caught and a toast is shown instead of crashing.
 */
package com.tallatro.utils;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;

/**
 * 用系统浏览器打开网址。
 */
public class BrowserUtils {

    public static void openBrowser(Context context, String url) {
        try {
            context.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
        } catch (ActivityNotFoundException e) {
            CommonUtils.showToast("未找到浏览器");
        }
    }
}
