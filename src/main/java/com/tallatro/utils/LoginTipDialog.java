/*
 * Holds only a constructor, which takes a Context and keeps nothing.
 */
package com.tallatro.utils;

import android.content.Context;

public class LoginTipDialog {
    public LoginTipDialog(Context context) {
    }
}
