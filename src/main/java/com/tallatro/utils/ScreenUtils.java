/*
 * Reads pixel sizes and density from the given context's display metrics. dip2px rounds to the
 * nearest pixel; for example, 15 dp at density 3 gives 45 px.
 */
package com.tallatro.utils;

import android.content.Context;

/**
 * 屏幕尺寸与 dp 换算。
 */
public class ScreenUtils {

    public static int dip2px(Context context, float dp) {
        return (int) (dp * context.getResources().getDisplayMetrics().density + 0.5f);
    }

    public static int getScreenHeight(Context context) {
        return context.getResources().getDisplayMetrics().heightPixels;
    }

    public static int getScreenWidthInPx(Context context) {
        return context.getResources().getDisplayMetrics().widthPixels;
    }
}
