/*
 * A bottom-navigation tab host that only passes both constructors through to the androidx
 * FragmentTabHost and adds no behaviour of its own.
 */
package com.tallatro.widget;

import android.content.Context;
import android.util.AttributeSet;

/**
 * 底部导航的FragmentTabHost（androidx实现）
 */
public class FragmentTabHost extends androidx.fragment.app.FragmentTabHost {

    public FragmentTabHost(Context context) {
        super(context);
    }

    public FragmentTabHost(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
