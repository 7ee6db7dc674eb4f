/*
 * Shows error text from CommonUtils.getStringError and copies it to the clipboard when the text is
 * tapped.
 */
package com.tallatro.views.activitys;

import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import com.tallatro.mockgps.R;
import com.tallatro.utils.CommonUtils;

public class ErrorActivity extends AppCompatActivity {

    TextView tv_error;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_error);

        tv_error = findViewById(R.id.tv_error);

        tv_error.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Copies whatever the view shows at the time, which is empty until the worker
                // thread has delivered the text.
                CommonUtils.copyText(tv_error.getText().toString(), ErrorActivity.this);
                CommonUtils.showToast("复制成功");

            }
        });

        // The text is gathered on a worker thread and handed to runOnUiThread, because views may
        // only be changed on the main thread.
        new Thread(new Runnable() {
            @Override
            public void run() {
                String str = CommonUtils.getStringError(ErrorActivity.this);
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {

                        tv_error.setText(str);


                    }
                });
            }
        }).start();


    }
}
