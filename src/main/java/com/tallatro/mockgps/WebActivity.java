package com.tallatro.mockgps;

import android.os.Bundle;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import com.tallatro.widget.ProgressWebView;

/**
 * Shows one web page (the service agreement, the privacy policy). The caller passes the page
 * title in "title" and its address in "url". The views are bound by WebActivity_ViewBinding,
 * which also routes the back click to onViewClicked.
 */
public class WebActivity extends AppCompatActivity {

    LinearLayout back;
    TextView title;
    TextView submit;
    ProgressWebView pwv;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_web);
        new WebActivity_ViewBinding(this);
        title.setText(getIntent().getStringExtra("title"));
        pwv.loadUrl(getIntent().getStringExtra("url"));
    }

    void onViewClicked() {
        finish();
    }
}
