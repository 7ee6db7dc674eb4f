/*
 * Guides the user through two device setup steps that a mock-location app depends on: turning on
 * developer options and allowing mock location. Each step button opens the matching system
 * settings screen. onResume re-checks both steps every time the screen comes back to the
 * foreground, so returning from settings turns a button from an enabled "go complete" state into a
 * greyed, disabled "completed" state. A separate search button starts a web search for how to
 * enable developer mode on this exact device model.
 */
package com.tallatro.mockgps;

import android.app.SearchManager;
import android.content.Context;
import android.content.Intent;
import android.location.Criteria;
import android.location.LocationManager;
import android.location.LocationProvider;
import android.os.Build;
import android.os.Bundle;
import android.provider.Settings;
import android.util.Log;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import com.tallatro.utils.CommonUtils;

/**
 * 介绍类
 */
public class IntroActivity extends AppCompatActivity implements View.OnClickListener {

    LinearLayout back;
    TextView title;
    TextView submit;
    /**
     * Step buttons whose text, background and enabled state are rewritten in onResume; initView in
     * onCreate binds them before onResume first runs.
     */
    TextView tvOpenOpen,tvSelct;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_intro);
        initView();
        title.setText("使用教程");

        findViewById(R.id.tv_search).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The query joins brand, model and the fixed phrase with spaces, e.g. brand X and
                // model Y give "X Y " followed by the phrase; FLAG_ACTIVITY_NEW_TASK lets the
                // search app open in its own task.
                Intent intent = new Intent(Intent.ACTION_WEB_SEARCH);
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                intent.putExtra(SearchManager.QUERY, Build.BRAND + " " +
                        Build.MODEL + " " +"如何打开开发者模式");  // query contains search string

                // Passes on any app_data bundle this activity was launched with, so the search
                // receives the same extra; skipped when absent.
                Bundle bundle = getIntent().getBundleExtra("app_data");
                if (bundle != null) {
                    intent.putExtra("app_data", bundle);
                }
                // Caught so that a device with no app handling ACTION_WEB_SEARCH does not crash
                // the screen; the tap then has no visible effect.
                try {
                    startActivity(intent);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
    }

    private void initView() {
        back = findViewById(R.id.back);
        title = findViewById(R.id.title);
        submit = findViewById(R.id.submit);
        tvOpenOpen = findViewById(R.id.tv_open_open);
        tvSelct = findViewById(R.id.tv_selct);
        back.setOnClickListener(this);
        tvOpenOpen.setOnClickListener(this);
        tvSelct.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        // The three checks are separate ifs, but view ids are distinct, so at most one branch runs
        // per click.
        if (id == R.id.back) {
            finish();
        }
        if (id==R.id.tv_open_open) {
            // Opens the device info settings screen; if the system cannot resolve it, the
            // exception is only printed.
            try {
                Intent intent = new Intent(Settings.ACTION_DEVICE_INFO_SETTINGS);
                startActivity(intent);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        if (id==R.id.tv_selct) {
            try {
                // Opens developer settings, where a mock location app is chosen; a failed launch
                // is only printed.
                Intent intent = new Intent(Settings.ACTION_APPLICATION_DEVELOPMENT_SETTINGS);
                startActivity(intent);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Runs on every return to this screen, so changes made in the settings screens opened by
        // onClick show up here; a finished step is disabled so it cannot be tapped again.
        if (!CommonUtils.isOpenDevelopmentSetting(this)) {
            tvOpenOpen.setBackground(getResources().getDrawable(R.drawable.btn_round_shape));
            tvOpenOpen.setText("去完成");
            tvOpenOpen.setEnabled(true);
        } else {
            tvOpenOpen.setBackground(getResources().getDrawable(R.drawable.home_gray_round_bg));
            tvOpenOpen.setText("已完成");
            tvOpenOpen.setEnabled(false);
        }
        //检查是否开启模拟定位
        if(!isAllowMockLocation()){
            tvSelct.setText("去完成");
            tvSelct.setEnabled(true);
            tvSelct.setBackground(getResources().getDrawable(R.drawable.btn_round_shape));
        } else {
            tvSelct.setBackground(getResources().getDrawable(R.drawable.home_gray_round_bg));
            tvSelct.setText("已完成");
            tvSelct.setEnabled(false);
        }
    }

    /**
     * Probes mock-location permission by registering a GPS test provider. addTestProvider throws a
     * SecurityException when this app is not allowed to mock locations, so reaching the end means
     * permission is granted. The real GPS provider's properties are copied when it exists;
     * otherwise fixed values (high power, fine accuracy) are used.
     */
    public boolean isAllowMockLocation() {
        boolean isOpen;
        try {
            LocationManager locationManager = (LocationManager) getSystemService(Context.LOCATION_SERVICE);
            LocationProvider provider = locationManager.getProvider(LocationManager.GPS_PROVIDER);
            if (provider != null) {
                locationManager.addTestProvider(provider.getName(), provider.requiresNetwork(),
                        provider.requiresSatellite(), provider.requiresCell(), provider.hasMonetaryCost(),
                        provider.supportsAltitude(), provider.supportsSpeed(), provider.supportsBearing(),
                        provider.getPowerRequirement(), provider.getAccuracy());
            } else {
                locationManager.addTestProvider(LocationManager.GPS_PROVIDER,
                        true, true, false, false, true,
                        true, true, Criteria.POWER_HIGH, Criteria.ACCURACY_FINE);
            }
            // Enabling, setting the status, disabling and then removing the test provider leaves
            // no mock GPS provider behind, so the probe does not change the location the device
            // reports.
            locationManager.setTestProviderEnabled(LocationManager.GPS_PROVIDER, true);
            locationManager.setTestProviderStatus(LocationManager.GPS_PROVIDER, LocationProvider.AVAILABLE, null, System.currentTimeMillis());
            locationManager.setTestProviderEnabled(LocationManager.GPS_PROVIDER, false);
            locationManager.removeTestProvider(LocationManager.GPS_PROVIDER);
            isOpen = true;
        } catch (Exception e) {
            Log.e("TAG", e.toString());
            // An exception still counts as success when its text contains "already", meaning a GPS
            // test provider was already registered; any other failure, such as the permission
            // check, yields false.
            isOpen = e.toString().contains("already");
        }
        return isOpen;
    }
}
