/*
 * Thin wrappers over ScreenUtils, plus px2dip, which divides by density with no rounding.
 * getScreenWidthDp combines the two; for example, 1080 px at density 2.75 gives about 392.7 dp.
 */
package com.tallatro.utils;

import android.content.Context;

/**
 * 开屏广告尺寸用到的屏幕宽高与 dp / px 换算。
 */
public class UIUtils {

    public static float getScreenWidthDp(Context context) {
        return px2dip(context, getScreenWidthInPx(context));
    }

    public static int getScreenWidthInPx(Context context) {
        return ScreenUtils.getScreenWidthInPx(context);
    }

    public static int getScreenHeight(Context context) {
        return ScreenUtils.getScreenHeight(context);
    }

    public static float px2dip(Context context, float px) {
        return px / context.getResources().getDisplayMetrics().density;
    }

    public static int dp2px(Context context, float dp) {
        return ScreenUtils.dip2px(context, dp);
    }
}
