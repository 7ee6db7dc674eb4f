/*
 * Shows the apps screen by inflating its layout; it keeps no state and handles no input of its
 * own.
 */
package com.tallatro.views.activitys;

import android.os.Bundle;

import androidx.appcompat.app.AppCompatActivity;

import com.tallatro.mockgps.R;

public class AppsActivity extends AppCompatActivity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_apps);
    }
}
