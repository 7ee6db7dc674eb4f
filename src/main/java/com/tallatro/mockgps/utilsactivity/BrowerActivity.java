/*
 * Loads the typed address into the embedded progress web view each time the open button is
 * pressed; nothing loads before the first press. The title-bar back button closes the whole screen
 * rather than going back a page.
 */
package com.tallatro.mockgps.utilsactivity;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import com.tallatro.mockgps.R;
import com.tallatro.utils.CommonUtils;
import com.tallatro.widget.ProgressWebView;

/**
 * A small browser: the typed address opens in the page below. An address without a scheme
 * gets "http://" in front.
 */
public class BrowerActivity extends AppCompatActivity {

    LinearLayout back;
    TextView title;
    EditText etAddress;
    Button btnOpen;
    ProgressWebView pwv;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_brower);
        initView();
        title.setText("浏览器");
    }

    private void initView() {
        back = findViewById(R.id.back);
        title = findViewById(R.id.title);
        etAddress = findViewById(R.id.et_address);
        btnOpen = findViewById(R.id.btn_search);
        pwv = findViewById(R.id.pwv);
        back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        btnOpen.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Trimmed, so surrounding spaces neither count as input nor end up in the URL.
                String url = etAddress.getText().toString().trim();
                if (TextUtils.isEmpty(url)) {
                    CommonUtils.showToast("请输入网址");
                    return;
                }
                if (!url.contains("://")) {
                    url = "http://" + url;
                }
                pwv.loadUrl(url);
            }
        });
    }
}
