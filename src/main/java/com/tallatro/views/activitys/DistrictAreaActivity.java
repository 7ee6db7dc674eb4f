/*
 * Displays an administrative district's boundary on a map and, when allowed, the device's own
 * position. onCreate prepares the map and wires the search button to the district search. It then
 * either starts locating at once, asks for location permission, or leads the user to the GPS
 * settings, and the settings and permission callbacks pick that flow up again. A district result
 * clears the map, draws each boundary ring and fits the view to all of its points. The location
 * client started by openLocateLayer delivers a fix every second to the listener, which updates the
 * map's location layer and centres the map on the first usable fix.
 */
package com.tallatro.views.activitys;

import android.Manifest;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.location.LocationManager;
import android.os.Bundle;
import android.os.Handler;
import android.provider.Settings;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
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
import com.baidu.mapapi.map.OverlayOptions;
import com.baidu.mapapi.map.PolygonOptions;
import com.baidu.mapapi.map.PolylineOptions;
import com.baidu.mapapi.map.Stroke;
import com.baidu.mapapi.model.LatLng;
import com.baidu.mapapi.model.LatLngBounds;
import com.baidu.mapapi.search.core.SearchResult;
import com.baidu.mapapi.search.district.DistrictResult;
import com.baidu.mapapi.search.district.DistrictSearch;
import com.baidu.mapapi.search.district.DistrictSearchOption;
import com.baidu.mapapi.search.district.OnGetDistricSearchResultListener;
import com.othershe.nicedialog.BaseNiceDialog;
import com.othershe.nicedialog.NiceDialog;
import com.othershe.nicedialog.ViewConvertListener;
import com.othershe.nicedialog.ViewHolder;
import com.tallatro.mockgps.LocationApplication;
import com.tallatro.mockgps.R;
import com.tallatro.net.Constants;
import com.tallatro.utils.CommonUtils;
import com.tallatro.utils.ScreenUtils;
import com.tallatro.utils.SharedPreUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * @desc : 行政区边界
 * @name: DistrictAreaActivity
 */
public class DistrictAreaActivity extends AppCompatActivity {
    /**
     * Holds whichever prompt is showing, the permission prompt or the GPS prompt; the button
     * handlers dismiss it through this field.
     */
    private NiceDialog tipGetPreDialog;
    EditText et_city, et_dis;

    /**
     * Search client whose results arrive in listener; it is created near the end of onCreate.
     */
    DistrictSearch mDistrictSearch;

    /**
     * Icon for the location layer; nothing in this class assigns it, so the configurations below
     * pass null.
     */
    BitmapDescriptor mCurrentMarker;
    public MapView mMapView;
    public BaiduMap mBaiduMap;

    TextView title, tv_map_info;
    LinearLayout back;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Both calls run before setContentView, so the MapView inflated from the layout already
        // sees the privacy agreement and uses GCJ-02 coordinates.
        LocationClient.setAgreePrivacy(true);
        SDKInitializer.setCoordType(CoordType.GCJ02);

        // Records that this screen was opened. The key is the constant followed by the local
        // version code, so each app version keeps its own flag.
        SharedPreUtils.getInstance().putInt(Constants.TEST_XINGZHENG_TIME + CommonUtils.getLocalVersionCode(this), 1);

        setContentView(R.layout.activity_district_area);

        mMapView = findViewById(R.id.mp);
        // The location layer must be enabled for the listener's setMyLocationData calls to draw
        // the position.
        mMapView.showZoomControls(true);
        mBaiduMap = mMapView.getMap();
        mBaiduMap.setMyLocationEnabled(true);


        title = findViewById(R.id.title);
        back = findViewById(R.id.back);
        tv_map_info = findViewById(R.id.tv_map_info);
        et_city = findViewById(R.id.et_city);
        et_dis = findViewById(R.id.et_dis);

        // Sets the attribution line under the map: fixed text followed by the approval number the
        // map reports.
        tv_map_info.setText("北京百度网讯科技有限公司 " + mBaiduMap.getMapApprovalNumber());

        back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });

        findViewById(R.id.tv_reset).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Both the city field and the district field must be non-empty; otherwise the tap
                // does nothing and shows no message.
                if (!TextUtils.isEmpty(et_city.getText().toString()) && !TextUtils.isEmpty(et_dis.getText().toString())) {
                    // mDistrictSearch is assigned later in onCreate, but a click can only arrive
                    // after onCreate returns, so it is set by then.
                    mDistrictSearch.searchDistrict(new DistrictSearchOption()
                            .cityName(et_city.getText().toString()).districtName(et_dis.getText().toString()));
                }
            }
        });

        title.setText("行政区边界");
        mBaiduMap.setMyLocationEnabled(true);


        // 设置地图点击回调
        mBaiduMap.setOnMapClickListener(new BaiduMap.OnMapClickListener() {
            @Override
            public void onMapPoiClick(MapPoi poi) {
            }

            @Override
            public void onMapClick(LatLng latLng) {

            }
        });

        // Three paths follow. With GPS on and both permissions granted, locating starts. With GPS
        // on and a permission missing, a prompt appears unless an earlier denial was stored. With
        // GPS off, a dialog leads to the system location settings.
        if (isGpsOpened()) {
            // Passing false only checks the permissions; no system request is made here.
            int isper = getPersimmionsLocation(false);
            if (isper == 0) {//同意
                openLocateLayer();
            } else {
                String isGet = SharedPreUtils.getInstance().getString(CONSTANT_STRING_PERMISSION_LOCATION, "");
                // The stored value becomes "-1" in onRequestPermissionsResult after any denial,
                // and from then on only the toast appears.
                if (!isGet.equals("-1")) {//未拒绝
                    //提示是否允许获取定位权限
                    tipGetPreDialog = NiceDialog.init();
                    // Tapping outside cannot close the dialog, so one of its buttons must be used;
                    // the margin is 15 dp converted to pixels.
                    tipGetPreDialog
                            .setLayoutId(R.layout.tip_getpre_dialog)
                            .setConvertListener(new ViewConvertListener() {
                                @Override
                                protected void convertView(ViewHolder holder, final BaseNiceDialog dialog) {
                                    TextView tv_go = holder.getView(R.id.tv_go);
                                    TextView tv_no = holder.getView(R.id.tv_no);
                                    TextView tv_tip = holder.getView(R.id.tv_tip);
                                    tv_tip.setText("地图将切换到您所在的位置需要获取您的定位权限！");

                                    tv_go.setOnClickListener(new View.OnClickListener() {
                                        @Override
                                        public void onClick(View view) {
                                            tipGetPreDialog.dismiss();

                                            // Asks the system for the missing permissions; the
                                            // answer returns to onRequestPermissionsResult with
                                            // SDK_PERMISSION_REQUEST.
                                            getPersimmionsLocation(true);
                                        }
                                    });

                                    tv_no.setOnClickListener(new View.OnClickListener() {
                                        @Override
                                        public void onClick(View view) {
                                            tipGetPreDialog.dismiss();
                                        }
                                    });
                                }
                            })
                            .setDimAmount(0.6f)          //dialog透明度
                            .setOutCancel(false)         //点击边缘不允许关闭
                            .setMargin(ScreenUtils.dip2px(DistrictAreaActivity.this, 15))//边距
                            .show(getSupportFragmentManager());
                } else {
                    CommonUtils.showToast("您已拒绝获取定位权限");
                }

            }
        } else {
            //提示打开gps定位去设置引导开启
            tipGetPreDialog = NiceDialog.init();
            tipGetPreDialog
                    .setLayoutId(R.layout.open_gps_service)
                    .setConvertListener(new ViewConvertListener() {
                        @Override
                        protected void convertView(ViewHolder holder, final BaseNiceDialog dialog) {
                            TextView tv_go = holder.getView(R.id.tv_go);
                            tv_go.setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View view) {
                                    tipGetPreDialog.dismiss();

                                    Intent intent = new Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS);
                                    // Request code 0 is what onActivityResult checks to resume the
                                    // flow once the settings screen closes.
                                    startActivityForResult(intent, 0); //此为设置完成后返回到获取界面
                                }
                            });
                        }
                    })
                    .setDimAmount(0.6f)          //dialog透明度
                    .setOutCancel(false)         //点击边缘不允许关闭
                    .setMargin(ScreenUtils.dip2px(DistrictAreaActivity.this, 15))//边距
                    .show(getSupportFragmentManager());
        }


        mDistrictSearch = DistrictSearch.newInstance();//构造DistrictSearch对象
        //设置行政区划查询监听者
        mDistrictSearch.setOnDistrictSearchListener(listener);


    }


    /**
     * Checks only whether the GPS provider is enabled; other location providers are not
     * considered.
     */
    private boolean isGpsOpened() {
        LocationManager locationManager = (LocationManager) getSystemService(Context.LOCATION_SERVICE);
        return locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER);
    }

    /**
     * @param isGet true 重新提示获取
     * @return 0非拒绝 >0拒绝
     */
    private int getPersimmionsLocation(boolean isGet) {


        // Collects each of fine and coarse location that is not yet granted, so the count is 0, 1
        // or 2. For example, fine granted and coarse not granted gives a list of one and a return
        // of 1.
        List<String> permissions = new ArrayList<String>();
        // 定位精确位置
        if (checkSelfPermission(Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
            // 要申请的权限
            permissions.add(Manifest.permission.ACCESS_FINE_LOCATION);
        }

        if (checkSelfPermission(Manifest.permission.ACCESS_COARSE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
            // 要申请的权限
            permissions.add(Manifest.permission.ACCESS_COARSE_LOCATION);
        }

        // The request goes out only when isGet is true and something is missing, but the count is
        // returned either way, so callers treat 0 as ready to locate.
        if (permissions.size() > 0 && isGet) {
            requestPermissions(
                    permissions.toArray(new String[permissions.size()]),
                    SDK_PERMISSION_REQUEST);
        }
        return permissions.size();
    }

    /**
     * Request code that links requestPermissions to the matching case in
     * onRequestPermissionsResult.
     */
    private final int SDK_PERMISSION_REQUEST = 127;


    /**
     * Preference key whose value "-1" means location access was denied at least once.
     */
    public static String CONSTANT_STRING_PERMISSION_LOCATION = "CONSTANT_STRING_PERMISSION_LOCATION";

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {

        super.onRequestPermissionsResult(requestCode, permissions, grantResults);


        switch (requestCode) {
            case SDK_PERMISSION_REQUEST:


                // On the first permission result, a non-empty marker is stored under IS_LOCPER_GET
                // and the map SDK is initialised with privacy agreed; later results skip this
                // block. Initialisation errors are ignored.
                String isGetPre = SharedPreUtils.getInstance().getString(Constants.IS_LOCPER_GET, "");
                if (TextUtils.isEmpty(isGetPre)) {
                    SharedPreUtils.getInstance().putString(Constants.IS_LOCPER_GET, "sdfsf");
                    SDKInitializer.setAgreePrivacy(LocationApplication.getAppContext(), true);
                    try {
                        SDKInitializer.initialize(LocationApplication.getAppContext());
                    } catch (BaiduMapSDKException e) {

                    }
                }


                // A single denied entry stores the denial and returns without locating. An empty
                // result array, as from a cancelled request, skips the loop and continues as if
                // granted.
                for (int i = 0; i < permissions.length; i++) {
                    if (grantResults[i] != PackageManager.PERMISSION_GRANTED) {
                        SharedPreUtils.getInstance().putString(CONSTANT_STRING_PERMISSION_LOCATION, "-1");
                        return;
                    }
                }

                //用户同意
                if (mLocClient == null) {
                    // Starts the client only if none exists, so a client from an earlier call is
                    // kept.
                    openLocateLayer();
                }
                // Following mode makes the map track the location with overlook reset to 0. After
                // 1000 ms the posted runnable switches back to NORMAL mode with the same settings.
                mCurrentMode = MyLocationConfiguration.LocationMode.FOLLOWING;
                mBaiduMap.setMyLocationConfiguration(new MyLocationConfiguration(
                        mCurrentMode, true, mCurrentMarker));
                MapStatus.Builder builder = new MapStatus.Builder();
                builder.overlook(0);
                mBaiduMap.animateMapStatus(MapStatusUpdateFactory.newMapStatus(builder.build()));

                // new Handler() binds to the looper of the thread it runs on, which here is the
                // main thread that delivers this callback.
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {//延迟恢复到普通模式
                        mCurrentMode = MyLocationConfiguration.LocationMode.NORMAL;
                        mBaiduMap.setMyLocationConfiguration(new MyLocationConfiguration(
                                mCurrentMode, true, mCurrentMarker));
                        MapStatus.Builder builder = new MapStatus.Builder();
                        builder.overlook(0);
                        mBaiduMap.animateMapStatus(MapStatusUpdateFactory.newMapStatus(builder.build()));
                    }
                }, 1000);
                break;
            default:
                break;
        }
    }


    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Back from the location settings opened by the GPS prompt: once GPS is on, the missing
        // permissions are requested, or locating starts when none is missing.
        if (requestCode == 0 && isGpsOpened() && getPersimmionsLocation(true) == 0) {
            openLocateLayer();
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Locating and the map stop with the screen.
        if (mLocClient != null) {
            mLocClient.stop();
        }
        mMapView.onDestroy();
    }

    private void openLocateLayer() {
        try {
            // Each call builds a new client with myListener registered, so every fix goes to that
            // listener. setIsNeedAddress is set twice with the same value.
            mLocClient = new LocationClient(this);

            mLocClient.registerLocationListener(myListener); //注册监听函数
            LocationClientOption option = new LocationClientOption();
            option.setIsNeedAddress(true);

            //可选，设置是否需要地址信息，默认不需要
            option.setIsNeedAddress(true);

            //可选，设置是否需要地址描述
            option.setIsNeedLocationDescribe(true);

            //可选，设置是否使用gps，默认false
            option.setOpenGps(true);

            //可选，设置发起定位请求的间隔，int类型，单位ms
            option.setScanSpan(1000);
            // With a scan span of 1000 ms the client asks for a fix every second until onDestroy
            // calls stop().
            mLocClient.setLocOption(option);
            mLocClient.start();
        } catch (Exception e) {
            // A failure while creating or starting the client is only printed, and the map then
            // shows no location layer.
            e.printStackTrace();
        }
    }

    OnGetDistricSearchResultListener listener = new OnGetDistricSearchResultListener() {
        @Override
        public void onGetDistrictResult(DistrictResult districtResult) {
            // A null result changes nothing. Any other result, even a failed one, first clears all
            // overlays, so an earlier boundary disappears.
            if (districtResult != null) {
                mBaiduMap.clear();
                //获取行政区域边界坐标点
                if (districtResult.error == SearchResult.ERRORNO.NO_ERROR) {//搜索成功
                    List<List<LatLng>> polyLines = districtResult.getPolylines();

                    // When there is no boundary data, the map stays cleared and the view does not
                    // move.
                    if (polyLines == null) {
                        return;
                    }
                    LatLngBounds.Builder  builder = new LatLngBounds.Builder();
                    for (List<LatLng> polyline : polyLines) {
                        OverlayOptions ooPolyline = new PolylineOptions().width(10)
                                .points(polyline).dottedLine(true).color(Color.BLUE);
                        mBaiduMap.addOverlay(ooPolyline);// 添加地图覆盖物
                        OverlayOptions ooPolygon = new PolygonOptions().points(polyline)
                                .stroke(new Stroke(5, 0xAAFFFF88)).fillColor(0xAAFFFF00);
                        mBaiduMap.addOverlay(ooPolygon);// 添加地图覆盖物

                        // Every point of every ring is added to the bounds, so the final view fits
                        // the whole district; two rings of 50 points each add 100 points.
                        for(LatLng latLng:polyline){
                            builder.include(latLng);
                        }
                    }

                    // Jumps to the bounds at once instead of animating.
                    mBaiduMap.setMapStatus(MapStatusUpdateFactory.newLatLngBounds(builder.build()));

                } else {
                    CommonUtils.showToast("数据维护中...");
                }
            }
        }
    };

    /**
     * Created by openLocateLayer; it stays null until locating starts, which is why onDestroy
     * checks it.
     */
    LocationClient mLocClient = null;
    public MyLocationListenner myListener = new MyLocationListenner();

    private MyLocationConfiguration.LocationMode mCurrentMode;
    private MyLocationData locData;
    /**
     * Nothing in this class assigns this field, so every location data sent to the map carries
     * direction 0.
     */
    private int mCurrentDirection;
    private double mCurrentLat = 120.06121;
    private double mCurrentLon = 30.54774;
    private float mCurrentAccracy;
    private String mCurrentAddrDes;
    private String mCurrentCity = "成都市";
    /**
     * Cleared on the first usable fix, so only that fix recentres the map.
     */
    boolean isFirstLoc = true;

    public class MyLocationListenner extends BDAbstractLocationListener {
        @Override
        public void onReceiveLocation(BDLocation location) {
            // map view 销毁后不再处理新接收的位置
            if (location == null || mMapView == null)
                return;

            location.getAddrStr();
            // The latest fix values are stored even when the longitude check below then skips the
            // map update.
            mCurrentCity = location.getCity();

            mCurrentLat = location.getLatitude();
            mCurrentLon = location.getLongitude();
            mCurrentAddrDes = location.getLocationDescribe();
            mCurrentAccracy = location.getRadius();
            // Only a fix whose longitude is not Double.MIN_VALUE reaches the location layer.
            if (mCurrentLon != Double.MIN_VALUE) {
                locData = new MyLocationData.Builder()
                        .accuracy(location.getRadius())
                        // 此处设置开发者获取到的方向信息，顺时针0-360
                        .direction(mCurrentDirection).latitude(location.getLatitude())
                        .longitude(location.getLongitude()).build();
                // Sends the radius, direction and position of each usable fix to the location
                // layer, about once per second.
                mBaiduMap.setMyLocationData(locData);

                // 第一次定位时，将地图位置移动到当前位置
                if (isFirstLoc) {
                    isFirstLoc = false;
                    LatLng ll = new LatLng(location.getLatitude(),
                            location.getLongitude());

                    MapStatus.Builder builder = new MapStatus.Builder();
                    // Centres on the fix at zoom level 18.
                    builder.target(ll).zoom(18.0f);

                    mBaiduMap.animateMapStatus(MapStatusUpdateFactory.newMapStatus(builder.build()));
                }
            }
        }

        /**
         * Left empty, so POI results from the location client are not used.
         */
        public void onReceivePoi(BDLocation poiLocation) {
        }
    }

    /**
     * Adds a marker to the map with its icon centred on the point (anchor 0.5, 0.5) and returns
     * the options used.
     */
    private MarkerOptions drawPoint(LatLng latLng) {
        // 定义点标记的图标
        BitmapDescriptor bitmap = BitmapDescriptorFactory
                .fromResource(R.mipmap.shuidix);
        // 构建MarkerOption，用于在地图上添加点标记
        MarkerOptions options = new MarkerOptions().position(latLng).anchor(0.5f, 0.5f)
                .icon(bitmap);
        mBaiduMap.addOverlay(options);
        return options;
    }


}
