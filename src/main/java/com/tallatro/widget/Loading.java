/*
 * A dialog set up entirely in its constructor: the caller's theme is applied first, then the
 * loading layout, then outside taps are made non-cancelling.
 */
package com.tallatro.widget;

import android.app.Dialog;
import android.content.Context;

import com.tallatro.mockgps.R;

/**
 * 加载中弹框：R.layout.loading，点击外部不会关闭
 */
public class Loading extends Dialog {

    public Loading(Context context, int themeResId) {
        super(context, themeResId);
        setContentView(R.layout.loading);
        setCanceledOnTouchOutside(false);
    }
}
