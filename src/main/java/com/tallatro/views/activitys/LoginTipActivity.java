/*
 * Shows the login tip screen by inflating its layout; it keeps no state and handles no input of
 * its own.
 */
package com.tallatro.views.activitys;

import android.os.Bundle;

import androidx.appcompat.app.AppCompatActivity;

import com.tallatro.mockgps.R;

/**
 * @desc : 登录提示
 * @name: LoginTipActivity
 */
public class LoginTipActivity extends AppCompatActivity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_login_tip);
    }
}
