package com.tallatro.views.activitys;

import android.os.Bundle;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import com.tallatro.mockgps.R;
import com.tallatro.widget.ProgressWebView;

/**
 * Pay page: VipPayActivity opens it with the page address in "url" and the page name in "title"
 * (支付大厅 / 支付宝支付 / 微信支付) and closes itself, so the payment goes on in this page.
 */
public class PayWebActivity extends AppCompatActivity {

    LinearLayout back;
    TextView title;
    ProgressWebView pwv;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_pay_web);
        initView();
        title.setText(getIntent().getStringExtra("title"));
        pwv.loadUrl(getIntent().getStringExtra("url"));
    }

    private void initView() {
        back = findViewById(R.id.back);
        title = findViewById(R.id.title);
        pwv = findViewById(R.id.pwv);
        back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
    }
}
