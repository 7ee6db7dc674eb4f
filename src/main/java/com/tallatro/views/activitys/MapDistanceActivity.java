/*
 * Map screen that measures a path drawn by taps. onCreate marks the distance trial as used, sets
 * the map SDK to GCJ-02, builds the views and sends every map or POI tap to addPoint. addPoint
 * keeps the tapped points in latLngList and the running length in totalDistance, and reset clears
 * both along with the overlays. checkLocPer then uses the location service state, the current
 * permissions and a stored refusal flag to choose between starting the location client at once,
 * explaining and requesting permissions, or only showing a notice. The permission callback creates
 * the client only when mLocClient is still null, and isFirstLoc lets the map centre only once.
 */
package com.tallatro.views.activitys;

import android.Manifest;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import com.baidu.location.BDAbstractLocationListener;
import com.baidu.location.BDLocation;
import com.baidu.location.LocationClient;
import com.baidu.location.LocationClientOption;
import com.baidu.mapapi.CoordType;
import com.baidu.mapapi.SDKInitializer;
import com.baidu.mapapi.common.BaiduMapSDKException;
import com.baidu.mapapi.map.BaiduMap;
import com.baidu.mapapi.map.BitmapDescriptor;
import com.baidu.mapapi.map.BitmapDescriptorFactory;
import com.baidu.mapapi.map.MapPoi;
import com.baidu.mapapi.map.MapStatus;
import com.baidu.mapapi.map.MapStatusUpdateFactory;
import com.baidu.mapapi.map.MapView;
import com.baidu.mapapi.map.MarkerOptions;
import com.baidu.mapapi.map.MyLocationConfiguration;
import com.baidu.mapapi.map.MyLocationData;
import com.baidu.mapapi.map.PolylineOptions;
import com.baidu.mapapi.model.LatLng;
import com.baidu.mapapi.utils.DistanceUtil;
import com.othershe.nicedialog.BaseNiceDialog;
import com.othershe.nicedialog.NiceDialog;
import com.othershe.nicedialog.ViewConvertListener;
import com.tallatro.mockgps.LocationApplication;
import com.tallatro.mockgps.R;
import com.tallatro.net.Constants;
import com.tallatro.utils.CommonUtils;
import com.tallatro.utils.LocationServiceEnabled;
import com.tallatro.utils.ScreenUtils;
import com.tallatro.utils.SharedPreUtils;

import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.List;

/**
 * Distance measuring screen. Each map tap adds a point joined to the previous one by a line; the
 * total length is shown in metres and kilometres.
 */
public class MapDistanceActivity extends AppCompatActivity {

    LinearLayout back;
    TextView title;
    public MapView mMapView;
    public BaiduMap mBaiduMap;
    TextView tv_map_info, tv_distance, tv_reset;
    BitmapDescriptor mCurrentMarker;
    /**
     * Preference key whose value "-1" records a refused location request. Once it is set,
     * checkLocPer only shows a toast instead of asking again.
     */
    public static String CONSTANT_STRING_PERMISSION_LOCATION = "CONSTANT_STRING_PERMISSION_LOCATION";
    /**
     * Request code that links onRequestPermissionsResult to the request made in
     * getPersimmionsLocation.
     */
    private final int SDK_PERMISSION_REQUEST = 127;
    LocationClient mLocClient = null;
    /**
     * Registered in openLocateLayer. As an inner class, it reads mMapView, mBaiduMap and
     * isFirstLoc of this activity.
     */
    public MyLocationListenner myListener = new MyLocationListenner();
    /**
     * Holds whichever dialog checkLocPer showed last, so its click handlers can dismiss it.
     */
    private NiceDialog tipGetPreDialog;
    /**
     * Cleared by the first usable fix, so only that fix moves the camera.
     */
    boolean isFirstLoc = true;

    /**
     * Tapped points in order; only the last one is read, to draw the next segment from it.
     */
    List<LatLng> latLngList = new ArrayList<>();
    /**
     * Running total in metres of the segment lengths; reset sets it back to 0.
     */
    double totalDistance;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Location privacy consent is given here only when both permissions are already granted.
        // Otherwise it is given in onRequestPermissionsResult on the first answer.
        if (getPersimmionsLocation(false) == 0) {
            LocationClient.setAgreePrivacy(true);
        }
        // Marks the trial as used; HomeActivity reads the same key with the version code.
        SharedPreUtils.getInstance().putInt(Constants.TEST_JULI_TIME + CommonUtils.getLocalVersionCode(this), 1);
        // Set before the layout, and with it the map view, is inflated; taps and fixes are then
        // handled as GCJ-02 coordinates.
        SDKInitializer.setCoordType(CoordType.GCJ02);
        setContentView(R.layout.activity_map_distance);
        initView();
        title.setText("距离测量");
        // Shows the zero total before any tap. It needs tv_distance, so it runs after initView.
        showDistance();
        tv_map_info.setText("北京百度网讯科技有限公司 " + mBaiduMap.getMapApprovalNumber());

        mBaiduMap.setOnMapClickListener(new BaiduMap.OnMapClickListener() {
            @Override
            public void onMapClick(LatLng latLng) {
                addPoint(latLng);
            }

            @Override
            public void onMapPoiClick(MapPoi mapPoi) {
                // A tap on a map label counts as a point at the POI's position, so measuring also
                // works on labels.
                addPoint(mapPoi.getPosition());
            }
        });
        // Called last, after the map and its listeners exist, because it may start locating at
        // once.
        checkLocPer();
    }

    private void initView() {
        mMapView = findViewById(R.id.mp);
        mMapView.showZoomControls(true);
        mBaiduMap = mMapView.getMap();
        // Turns on the my-location layer that the listener fills through setMyLocationData.
        mBaiduMap.setMyLocationEnabled(true);
        title = findViewById(R.id.title);
        back = findViewById(R.id.back);
        tv_map_info = findViewById(R.id.tv_map_info);
        tv_distance = findViewById(R.id.tv_distance);
        tv_reset = findViewById(R.id.tv_reset);
        back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        tv_reset.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Reset empties the point list, removes the overlays and shows 0.00 again. The
                // next tap starts a new path and draws no segment.
                latLngList.clear();
                mBaiduMap.clear();
                totalDistance = 0;
                showDistance();
            }
        });
    }

    /**
     * Each new point gets a marker and a line from the previous point; the segment length is
     * added to the total.
     */
    private void addPoint(LatLng latLng) {
        // A marker is drawn for every point, including the first, which has no segment yet.
        mBaiduMap.addOverlay(new MarkerOptions().position(latLng).anchor(0.5f, 0.5f)
                .icon(BitmapDescriptorFactory.fromResource(R.mipmap.pos_point)));
        // With taps A, B and C, this adds the segments AB and BC, and totalDistance becomes |AB| +
        // |BC|, not the straight distance from A to C.
        if (latLngList.size() > 0) {
            LatLng last = latLngList.get(latLngList.size() - 1);
            List<LatLng> points = new ArrayList<>();
            points.add(last);
            points.add(latLng);
            mBaiduMap.addOverlay(new PolylineOptions().width(5)
                    .color(Color.parseColor("#AA00FF00")).points(points));
            // DistanceUtil returns the distance between the two points in metres.
            totalDistance += DistanceUtil.getDistance(last, latLng);
        }
        latLngList.add(latLng);
        showDistance();
    }

    private void showDistance() {
        // Both units use two decimal places. For example, 1234.5 m shows as 1234.50 metres and
        // 1.23 kilometres.
        DecimalFormat df = new DecimalFormat("0.00");
        tv_distance.setText("距离：" + df.format(totalDistance) + "米 " + df.format(totalDistance / 1000) + "公里");
    }

    /**
     * Returns how many of the two location permissions are still missing; requests them when
     * isRequest is true.
     */
    private int getPersimmionsLocation(boolean isRequest) {
        // Returns 0, 1 or 2. Callers only test for 0, which means both permissions are granted.
        List<String> permissionsList = new ArrayList<String>();
        if (checkSelfPermission(Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
            permissionsList.add(Manifest.permission.ACCESS_FINE_LOCATION);
        }
        if (checkSelfPermission(Manifest.permission.ACCESS_COARSE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
            permissionsList.add(Manifest.permission.ACCESS_COARSE_LOCATION);
        }
        if (permissionsList.size() > 0 && isRequest) {
            // The user's answer arrives later in onRequestPermissionsResult, not as a result of
            // this call.
            requestPermissions(permissionsList.toArray(new String[permissionsList.size()]), SDK_PERMISSION_REQUEST);
        }
        return permissionsList.size();
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Only answers to this screen's request code are handled.
        if (requestCode == SDK_PERMISSION_REQUEST) {
            // The first answer ever accepts the map SDK privacy terms and initialises it, as the
            // other map screens do.
            if (TextUtils.isEmpty(SharedPreUtils.getInstance().getString(Constants.IS_LOCPER_GET, ""))) {
                // Any non-empty value marks the step as done, because only emptiness is checked.
                SharedPreUtils.getInstance().putString(Constants.IS_LOCPER_GET, "sdfsf");
                SDKInitializer.setAgreePrivacy(LocationApplication.getAppContext(), true);
                try {
                    // An initialisation exception is caught and ignored, and the flow continues to
                    // the location consent.
                    SDKInitializer.initialize(LocationApplication.getAppContext());
                } catch (BaiduMapSDKException e) {
                }
                LocationClient.setAgreePrivacy(true);
            }
            // A single denied permission stores the refusal flag and returns, so granting only one
            // of the two counts as a refusal. checkLocPer then only shows a toast on later visits.
            for (int i = 0; i < permissions.length; i++) {
                if (grantResults[i] != PackageManager.PERMISSION_GRANTED) {
                    SharedPreUtils.getInstance().putString(CONSTANT_STRING_PERMISSION_LOCATION, "-1");
                    return;
                }
            }
            // The null check keeps a client that is already running from being created a second
            // time.
            if (mLocClient == null) {
                openLocateLayer();
            }
            // Follow the user once, then switch to NORMAL so panning is not pulled back.
            mBaiduMap.setMyLocationConfiguration(new MyLocationConfiguration(
                    MyLocationConfiguration.LocationMode.FOLLOWING, true, mCurrentMarker));
            // The Handler is created on the main thread here, so the switch to NORMAL runs there
            // one second later.
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    mBaiduMap.setMyLocationConfiguration(new MyLocationConfiguration(
                            MyLocationConfiguration.LocationMode.NORMAL, true, mCurrentMarker));
                }
            }, 1000);
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Locating and the map stop with the screen.
        if (mLocClient != null) {
            // mLocClient only exists once openLocateLayer has run, hence the null check.
            mLocClient.stop();
        }
        mMapView.onDestroy();
    }

    private void openLocateLayer() {
        try {
            // An exception while creating or starting the client is printed, and locating stays
            // off for this screen.
            mLocClient = new LocationClient(this);
            mLocClient.registerLocationListener(myListener);
            LocationClientOption option = new LocationClientOption();
            option.setOpenGps(true);
            // A scan span of 1000 ms asks for a fix about every second, each delivered to
            // myListener, with GPS allowed.
            option.setScanSpan(1000);
            mLocClient.setLocOption(option);
            mLocClient.start();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Location service off: an information dialog. Permissions granted: locating starts. Missing
     * and never refused: an explanation dialog whose "go" requests them. Refused before: a toast.
     */
    private void checkLocPer() {
        if (LocationServiceEnabled.isLocationServiceEnabled(MapDistanceActivity.this)) {
            // The refusal flag is only read when permissions are missing, so a later grant made in
            // system settings starts locating normally.
            if (getPersimmionsLocation(false) == 0) {
                openLocateLayer();
            } else if (!SharedPreUtils.getInstance().getString(CONSTANT_STRING_PERMISSION_LOCATION, "").equals("-1")) {
                tipGetPreDialog = NiceDialog.init();
                tipGetPreDialog.setLayoutId(R.layout.tip_getpre_dialog)
                        .setConvertListener(new ViewConvertListener() {
                            @Override
                            protected void convertView(com.othershe.nicedialog.ViewHolder holder, BaseNiceDialog baseNiceDialog) {
                                TextView go = holder.getView(R.id.tv_go);
                                TextView no = holder.getView(R.id.tv_no);
                                TextView tv_tip = holder.getView(R.id.tv_tip);
                                tv_tip.setText("地图将切换到您所在的位置需要获取您的定位权限！");
                                go.setOnClickListener(new View.OnClickListener() {
                                    @Override
                                    public void onClick(View v) {
                                        tipGetPreDialog.dismiss();
                                        // Requests only the missing permissions; the answer comes
                                        // back in onRequestPermissionsResult.
                                        getPersimmionsLocation(true);
                                    }
                                });
                                no.setOnClickListener(new View.OnClickListener() {
                                    @Override
                                    public void onClick(View v) {
                                        // Declining here stores nothing, so the dialog appears
                                        // again the next time the screen opens.
                                        tipGetPreDialog.dismiss();
                                    }
                                });
                            }
                        })
                        .setDimAmount(0.6f)
                        .setOutCancel(false)
                        .setMargin(ScreenUtils.dip2px(MapDistanceActivity.this, 15.0f))
                        .show(getSupportFragmentManager());
            } else {
                CommonUtils.showToast("您已拒绝获取定位权限");
            }
        } else {
            // The go button only dismisses the dialog. checkLocPer does not run again, so locating
            // starts only on a later visit with the service turned on.
            tipGetPreDialog = NiceDialog.init();
            tipGetPreDialog.setLayoutId(R.layout.open_gps_service)
                    .setConvertListener(new ViewConvertListener() {
                        @Override
                        protected void convertView(com.othershe.nicedialog.ViewHolder holder, BaseNiceDialog baseNiceDialog) {
                            TextView go = holder.getView(R.id.tv_go);
                            go.setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    tipGetPreDialog.dismiss();
                                }
                            });
                        }
                    })
                    .setDimAmount(0.6f)
                    .setOutCancel(false)
                    .setMargin(ScreenUtils.dip2px(MapDistanceActivity.this, 15.0f))
                    .show(getSupportFragmentManager());
        }
    }

    /**
     * Receives fixes from mLocClient about every second and feeds them to the my-location layer.
     */
    public class MyLocationListenner extends BDAbstractLocationListener {
        @Override
        public void onReceiveLocation(BDLocation location) {
            // Skips null fixes, fixes that arrive once the map view is gone, and fixes whose
            // longitude equals Double.MIN_VALUE.
            if (location == null || mMapView == null || location.getLongitude() == Double.MIN_VALUE) {
                return;
            }
            // Direction 0 keeps the location marker unrotated, and accuracy sets the radius drawn
            // around it.
            mBaiduMap.setMyLocationData(new MyLocationData.Builder()
                    .accuracy(location.getRadius())
                    .direction(0)
                    .latitude(location.getLatitude())
                    .longitude(location.getLongitude()).build());
            // Only the first fix centres the map, so later fixes do not undo the user's panning.
            if (isFirstLoc) {
                isFirstLoc = false;
                MapStatus.Builder builder = new MapStatus.Builder();
                // The first fix sets zoom 16; later fixes leave the user's zoom and position
                // alone.
                builder.target(new LatLng(location.getLatitude(), location.getLongitude())).zoom(16.0f);
                mBaiduMap.animateMapStatus(MapStatusUpdateFactory.newMapStatus(builder.build()));
            }
        }
    }
}
