/*
 * Lets the user pick a point on a Baidu map and feeds it to Android as a mocked GPS location. A
 * tap sets mPoint and redraws a single marker. startMock adds the GPS test provider and converts
 * the point into mWgs. It then starts mockRunnable on the main looper and prepends a history
 * entry. stopMock cancels the runnable and removes the provider, and onDestroy calls it if mocking
 * is still on.
 */
package com.tallatro.mockgps;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.location.Criteria;
import android.location.Location;
import android.location.LocationManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;
import android.provider.Settings;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;

import com.baidu.mapapi.CoordType;
import com.baidu.mapapi.SDKInitializer;
import com.baidu.mapapi.map.BaiduMap;
import com.baidu.mapapi.map.BitmapDescriptorFactory;
import com.baidu.mapapi.map.MapPoi;
import com.baidu.mapapi.map.MapView;
import com.baidu.mapapi.map.MarkerOptions;
import com.baidu.mapapi.model.LatLng;
import com.tallatro.model.HisBean;
import com.tallatro.net.Constants;
import com.tallatro.utils.CommonUtils;
import com.tallatro.utils.SharedPreUtils;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;
import java.util.Locale;

import io.sgr.geometry.Coordinate;
import io.sgr.geometry.utils.GeometryUtils;

/**
 * Mock location screen. A map tap picks a GCJ-02 point; start feeds its WGS-84 twin to a GPS test
 * provider once a second until stop (or leaving the screen) removes the provider.
 */
public class MocLocActivity extends AppCompatActivity {

    LinearLayout back;
    TextView title;
    MapView mMapView;
    BaiduMap mBaiduMap;
    TextView tv_map_info, tv_jw;
    View fab, fabStop;

    LocationManager locationManager;
    /**
     * The selected point in GCJ-02, as the map reports it; null until the first tap.
     */
    LatLng mPoint;
    /**
     * The WGS-84 point actually sent. It is set only in startMock, so later taps do not change it
     * until start is pressed again.
     */
    Coordinate mWgs;
    /**
     * True from a successful start until stopMock. It keeps a second start from adding the
     * provider again and guards the stop button.
     */
    boolean isMocking;
    /**
     * Bound to the main looper, so mockRunnable runs on the UI thread and reads mWgs without
     * locking.
     */
    Handler handler = new Handler(Looper.getMainLooper());

    /**
     * Re-sends the point every second with a fresh time, so apps reading GPS keep getting new
     * fixes.
     */
    Runnable mockRunnable = new Runnable() {
        @Override
        public void run() {
            // Errors from the location manager are only logged, and the loop keeps going.
            try {
                locationManager.setTestProviderLocation(LocationManager.GPS_PROVIDER, buildLocation());
            } catch (Exception e) {
                e.printStackTrace();
            }
            // Reschedules itself, so only removeCallbacks in startMock or stopMock ends the loop.
            handler.postDelayed(this, 1000);
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Read by LocationApplication and the ad splash: the user has reached the mock screen.
        SharedPreUtils.getInstance().putString(Constants.IS_GO_TO_MOC, "1");
        // Makes the map work in GCJ-02, the system that startMock converts from.
        SDKInitializer.setCoordType(CoordType.GCJ02);
        setContentView(R.layout.activity_mock_gc);
        locationManager = (LocationManager) getSystemService(Context.LOCATION_SERVICE);
        initView();
        title.setText("模拟定位");
        tv_map_info.setText("北京百度网讯科技有限公司 " + mBaiduMap.getMapApprovalNumber());

        mBaiduMap.setOnMapClickListener(new BaiduMap.OnMapClickListener() {
            @Override
            public void onMapClick(LatLng latLng) {
                selectPoint(latLng);
            }

            @Override
            public void onMapPoiClick(MapPoi mapPoi) {
                // A tap on a labelled place selects that place's position, just like a plain map
                // tap.
                selectPoint(mapPoi.getPosition());
            }
        });
    }

    private void initView() {
        back = findViewById(R.id.back);
        title = findViewById(R.id.title);
        mMapView = findViewById(R.id.bmapView);
        mMapView.showZoomControls(true);
        mBaiduMap = mMapView.getMap();
        tv_map_info = findViewById(R.id.tv_map_info);
        tv_jw = findViewById(R.id.tv_jw);
        fab = findViewById(R.id.fab);
        fabStop = findViewById(R.id.fabStop);
        back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        fab.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startMock();
            }
        });
        fabStop.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Without this check, stopMock would try to remove a provider that was never
                // added.
                if (!isMocking) {
                    CommonUtils.showToast("模拟定位未开始");
                    return;
                }
                stopMock();
                CommonUtils.showToast("模拟定位已停止");
            }
        });
    }

    /**
     * Clearing all overlays leaves only the new marker. Only mPoint changes here, so a running
     * mock keeps sending its old point.
     */
    private void selectPoint(LatLng latLng) {
        mPoint = latLng;
        mBaiduMap.clear();
        mBaiduMap.addOverlay(new MarkerOptions().position(latLng).anchor(0.5f, 0.5f)
                .icon(BitmapDescriptorFactory.fromResource(R.mipmap.shuidix)));
        tv_jw.setText(pointText(latLng));
    }

    private String pointText(LatLng latLng) {
        // Locale.US keeps the decimal separator a dot, with six decimals, e.g. 116.404 becomes
        // "116.404000". The same text becomes the history address.
        return String.format(Locale.US, "经度：%.6f 纬度：%.6f", latLng.longitude, latLng.latitude);
    }

    private void startMock() {
        if (mPoint == null) {
            CommonUtils.showToast("请先在地图上选择位置");
            return;
        }
        try {
            // Only the first start adds and enables the provider. Pressing start again while
            // mocking just moves the point.
            if (!isMocking) {
                // Arguments in order: no network, needs satellite, no cell, no cost, then
                // altitude, speed and bearing supported, high power, fine accuracy.
                locationManager.addTestProvider(LocationManager.GPS_PROVIDER,
                        false, true, false, false, true,
                        true, true, Criteria.POWER_HIGH, Criteria.ACCURACY_FINE);
                locationManager.setTestProviderEnabled(LocationManager.GPS_PROVIDER, true);
            }
        } catch (SecurityException e) {
            // This app is not the mock location app chosen in developer options.
            showMockNotAllowedDialog();
            return;
        }
        // Coordinate takes latitude first; the result is what buildLocation reads.
        mWgs = GeometryUtils.gcj2wgs(new Coordinate(mPoint.latitude, mPoint.longitude));
        isMocking = true;
        // Removing before posting keeps one loop running on a repeated start. The post sends the
        // first fix at once, not after a second.
        handler.removeCallbacks(mockRunnable);
        handler.post(mockRunnable);
        // Each successful start adds an entry, even for a point already in the history.
        addHistory();
        CommonUtils.showToast("模拟定位已开始");
    }

    /**
     * Shown when Android refuses the GPS test provider because this app is not the selected mock
     * location app. The buttons open the device info settings (to unlock developer options) and
     * the tutorial.
     */
    private void showMockNotAllowedDialog() {
        new AlertDialog.Builder(this)
                .setTitle("提示")
                .setMessage("模拟定位未开启：请打开开发者选项，在“选择模拟位置信息应用”中选择本应用后重试。")
                .setPositiveButton("去设置", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialogInterface, int which) {
                        // Some devices have no device-info settings screen. startActivity then
                        // throws, and the error is only logged, so the click does nothing.
                        try {
                            Intent intent = new Intent(Settings.ACTION_DEVICE_INFO_SETTINGS);
                            startActivity(intent);
                        } catch (Exception exception) {
                            exception.printStackTrace();
                        }
                    }
                })
                .setNegativeButton("查看教程", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialogInterface, int which) {
                        startActivity(new Intent(MocLocActivity.this, IntroActivity.class));
                    }
                })
                .show();
    }

    private void stopMock() {
        // The loop is cancelled first, so no further fix is posted after the provider is gone.
        handler.removeCallbacks(mockRunnable);
        isMocking = false;
        try {
            // Failure is only logged; isMocking is already false at this point.
            locationManager.removeTestProvider(LocationManager.GPS_PROVIDER);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Builds a fresh fix from mWgs on each call. Accuracy, wall time and elapsed realtime are set
     * because the location manager rejects a test location that lacks them.
     */
    private Location buildLocation() {
        Location location = new Location(LocationManager.GPS_PROVIDER);
        location.setLatitude(mWgs.getLat());
        location.setLongitude(mWgs.getLng());
        location.setAccuracy(1.0f);
        location.setAltitude(0);
        location.setTime(System.currentTimeMillis());
        location.setElapsedRealtimeNanos(SystemClock.elapsedRealtimeNanos());
        return location;
    }

    /**
     * address holds the GCJ-02 text and wsginfo the WGS-84 text, both longitude first.
     */
    private void addHistory() {
        HisBean his = new HisBean();
        his.setAddress(pointText(mPoint));
        his.setCreatetime(new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.CHINA).format(new Date()));
        his.setWsginfo(String.format(Locale.US, "WGS84 经度：%.6f 纬度：%.6f", mWgs.getLng(), mWgs.getLat()));
        List<HisBean> hisList = HistoryActivity.loadHistory();
        // Index 0 keeps the newest entry first, the order HistoryActivity shows.
        hisList.add(0, his);
        HistoryActivity.saveHistory(hisList);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (isMocking) {
            stopMock();
        }
        // Releases the map view together with the activity.
        mMapView.onDestroy();
    }
}
