/*
 * Shows the battery's level, charging state, temperature, voltage and health. onCreate registers a
 * receiver for ACTION_BATTERY_CHANGED and at once renders the intent that registration returns.
 * Every later broadcast goes through the same showBattery, which overwrites all five text views.
 * The receiver stays registered from onCreate until onDestroy, so updates arrive for the
 * activity's whole life, not only while it is in front.
 */
package com.tallatro.mockgps;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.BatteryManager;
import android.os.Bundle;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import com.tallatro.net.Constants;
import com.tallatro.utils.SharedPreUtils;

import java.util.Locale;

/**
 * Battery state from Android's sticky ACTION_BATTERY_CHANGED broadcast: level, charging state,
 * temperature, voltage and health, updated while the screen is open.
 */
public class BatteryManagerActivity extends AppCompatActivity {

    LinearLayout back;
    TextView title;
    TextView tvLevel;
    TextView tvStatus;
    TextView tvTemperature;
    TextView tvVoltage;
    TextView tvHealth;

    /**
     * Registered in onCreate and removed in onDestroy; each broadcast intent is handed straight to
     * showBattery.
     */
    BroadcastReceiver batteryReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            showBattery(intent);
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Home lets a user without can_use in only while this plain key is still 0.
        SharedPreUtils.getInstance().putInt(Constants.TEST_DIANCHI_TIME, 1);
        setContentView(R.layout.activity_battery_manager);
        // Must run before the sticky intent is shown, since showBattery writes into the views
        // bound here.
        initView();
        title.setText("电池信息");
        // The broadcast is sticky, so the last state comes back at once; later changes reach
        // the receiver.
        Intent sticky = registerReceiver(batteryReceiver, new IntentFilter(Intent.ACTION_BATTERY_CHANGED));
        if (sticky != null) {
            showBattery(sticky);
        }
    }

    private void initView() {
        back = findViewById(R.id.back);
        title = findViewById(R.id.title);
        // The five value views are tv_1 to tv_5, in this order: level, status, temperature,
        // voltage, health.
        tvLevel = findViewById(R.id.tv_1);
        tvStatus = findViewById(R.id.tv_2);
        tvTemperature = findViewById(R.id.tv_3);
        tvVoltage = findViewById(R.id.tv_4);
        tvHealth = findViewById(R.id.tv_5);
        back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
    }

    /**
     * Turns one battery intent into display text. A missing extra falls back to level 0 of scale
     * 100, unknown status, temperature and voltage 0, or unknown health.
     */
    private void showBattery(Intent intent) {
        int level = intent.getIntExtra(BatteryManager.EXTRA_LEVEL, 0);
        int scale = intent.getIntExtra(BatteryManager.EXTRA_SCALE, 100);
        // Integer percent, truncated. For example, level 57 of scale 200 gives 5700 / 200 = 28%.
        tvLevel.setText(level * 100 / scale + "%");
        // Only charging and full get their own text. Discharging, not charging and unknown all
        // read as not charging.
        int status = intent.getIntExtra(BatteryManager.EXTRA_STATUS, BatteryManager.BATTERY_STATUS_UNKNOWN);
        if (status == BatteryManager.BATTERY_STATUS_CHARGING) {
            tvStatus.setText("充电中");
        } else if (status == BatteryManager.BATTERY_STATUS_FULL) {
            tvStatus.setText("已充满");
        } else {
            tvStatus.setText("未充电");
        }
        // Temperature comes in tenths of a degree.
        int temperature = intent.getIntExtra(BatteryManager.EXTRA_TEMPERATURE, 0);
        // A raw value of 287 shows as "28.7°C".
        tvTemperature.setText(String.format(Locale.getDefault(), "%.1f°C", temperature / 10f));
        // The raw extra is shown unchanged, with an mV suffix.
        tvVoltage.setText(intent.getIntExtra(BatteryManager.EXTRA_VOLTAGE, 0) + "mV");
        // Five health codes have labels. Any other code, including the default when the extra is
        // absent, shows as unknown.
        int health = intent.getIntExtra(BatteryManager.EXTRA_HEALTH, BatteryManager.BATTERY_HEALTH_UNKNOWN);
        if (health == BatteryManager.BATTERY_HEALTH_GOOD) {
            tvHealth.setText("良好");
        } else if (health == BatteryManager.BATTERY_HEALTH_OVERHEAT) {
            tvHealth.setText("过热");
        } else if (health == BatteryManager.BATTERY_HEALTH_COLD) {
            tvHealth.setText("过冷");
        } else if (health == BatteryManager.BATTERY_HEALTH_DEAD) {
            tvHealth.setText("损坏");
        } else if (health == BatteryManager.BATTERY_HEALTH_OVER_VOLTAGE) {
            tvHealth.setText("电压过高");
        } else {
            tvHealth.setText("未知");
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Pairs with the registration in onCreate; a receiver left registered would outlive the
        // activity.
        unregisterReceiver(batteryReceiver);
    }
}
