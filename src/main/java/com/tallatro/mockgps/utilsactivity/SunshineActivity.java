/*
 * Shows ambient light in lux. onCreate looks up the default light sensor and shows a notice when
 * there is none. The listener is added in onResume and removed in onPause, and each reading
 * replaces the text.
 */
package com.tallatro.mockgps.utilsactivity;

import android.content.Context;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;
import android.os.Bundle;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import com.tallatro.mockgps.R;
import com.tallatro.net.Constants;
import com.tallatro.utils.CommonUtils;
import com.tallatro.utils.SharedPreUtils;

import java.util.Locale;

/**
 * Light meter: shows the light sensor's reading in lux while the screen is in front.
 */
public class SunshineActivity extends AppCompatActivity {

    LinearLayout back;
    TextView title;
    TextView tvLux;

    SensorManager sensorManager;
    Sensor lightSensor;

    /**
     * values[0] of a light event is illuminance in lux. It is rounded to a whole number, e.g.
     * 123.6 shows as "124 lux".
     */
    SensorEventListener lightListener = new SensorEventListener() {
        @Override
        public void onSensorChanged(SensorEvent event) {
            tvLux.setText(String.format(Locale.getDefault(), "%.0f lux", event.values[0]));
        }

        @Override
        public void onAccuracyChanged(Sensor sensor, int accuracy) {
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Home lets a user without can_use in only while this plain key is still 0.
        SharedPreUtils.getInstance().putInt(Constants.TEST_GUANG_TIME, 1);
        setContentView(R.layout.activity_sunshine);
        initView();
        title.setText("光线强度");
        sensorManager = (SensorManager) getSystemService(Context.SENSOR_SERVICE);
        lightSensor = sensorManager.getDefaultSensor(Sensor.TYPE_LIGHT);
        // With no sensor, onResume skips registration, so this notice stays on screen.
        if (lightSensor == null) {
            tvLux.setText("没有光线传感器");
            CommonUtils.showToast("没有光线传感器");
        }
    }

    private void initView() {
        back = findViewById(R.id.back);
        title = findViewById(R.id.title);
        tvLux = findViewById(R.id.tv_1);
        back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
    }

    @Override
    protected void onResume() {
        super.onResume();
        if (lightSensor != null) {
            sensorManager.registerListener(lightListener, lightSensor, SensorManager.SENSOR_DELAY_NORMAL);
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Runs even when no sensor was found; in that case the listener was never registered.
        sensorManager.unregisterListener(lightListener);
    }
}
