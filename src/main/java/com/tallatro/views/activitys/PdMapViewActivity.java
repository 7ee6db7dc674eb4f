/*
 * Lets the user tap a point on a Baidu map, looks up that point's address on a reverse-geocode
 * endpoint, and copies the raw answer to the clipboard before closing. On start, onCreate checks
 * that the GPS provider is on and then that location permissions are held, and shows a dialog for
 * whichever is missing. onActivityResult and onRequestPermissionsResult pick up where those
 * dialogs leave off. Each route ends in openLocateLayer, whose LocationClient feeds
 * MyLocationListenner. The listener updates the current-position panel and the map's location dot.
 * The map-click listener and loadPositionInfo share copyText, which the copy button reads.
 */
package com.tallatro.views.activitys;

import android.Manifest;
import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.location.LocationManager;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.provider.Settings;
import android.text.TextUtils;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import com.alibaba.fastjson.JSONObject;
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
import com.baidu.mapapi.model.LatLng;
import com.othershe.nicedialog.BaseNiceDialog;
import com.othershe.nicedialog.NiceDialog;
import com.othershe.nicedialog.ViewConvertListener;
import com.othershe.nicedialog.ViewHolder;
import com.tallatro.mockgps.LocationApplication;
import com.tallatro.mockgps.R;
import com.tallatro.model.ReverseGeocodeBean;
import com.tallatro.net.Constants;
import com.tallatro.net.OkHttpUtils;
import com.tallatro.utils.CommonUtils;
import com.tallatro.utils.ScreenUtils;
import com.tallatro.utils.SharedPreUtils;

import io.sgr.geometry.Coordinate;
import io.sgr.geometry.utils.GeometryUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class PdMapViewActivity extends AppCompatActivity  {

    public BaiduMap mBaiduMap;
    /**
     * Request code that onRequestPermissionsResult matches to tell its own permission request
     * apart from others.
     */
    private final int SDK_PERMISSION_REQUEST = 127;
    /**
     * Shared-preferences key; any denied permission stores "-1" under it, and onCreate then shows
     * only a toast instead of the permission prompt dialog.
     */
    public static String CONSTANT_STRING_PERMISSION_LOCATION = "CONSTANT_STRING_PERMISSION_LOCATION";
    //定义地图控件
    @SuppressLint("StaticFieldLeak")
    public MapView mMapView;

    //定位
    // 定位相关
    LocationClient mLocClient = null;
    /**
     * The one listener instance registered with every LocationClient that openLocateLayer creates.
     */
    public MyLocationListenner myListener = new MyLocationListenner();
    private MyLocationConfiguration.LocationMode mCurrentMode;
    BitmapDescriptor mCurrentMarker;
    private MyLocationData locData;

    private String mCurrentCity = "成都市";
    private double mCurrentLat = 120.06121;
    private double mCurrentLon = 30.54774;
    /**
     * Never changed in the shown code, so the location dot is always built with direction 0.
     */
    private int mCurrentDirection = 0;
    private String mCurrentAddrDes;
    private float mCurrentAccracy;

    /**
     * Cleared by the first fix so the camera is centred and zoomed only once; later fixes move
     * only the dot.
     */
    boolean isFirstLoc = true; // 是否首次定位

    TextView tv_map_info;
    TextView tv_area_info;
    TextView tv_click_info;
    OkHttpUtils okHttpUtils;
    TextView title;
    LinearLayout back;

    private NiceDialog tipGetPreDialog;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Map taps and location fixes are both in GCJ-02, which is the system loadPositionInfo
        // converts from before sending a point.
        SDKInitializer.setCoordType(CoordType.GCJ02);
        LocationClient.setAgreePrivacy(true);
        // Stores 1 under a key built from the constant plus the app's version code, so each app
        // version has its own entry.
        SharedPreUtils.getInstance().putInt(Constants.TEST_DINGWEI_TIME + CommonUtils.getLocalVersionCode(PdMapViewActivity.this), 1);
        setContentView(R.layout.activity_pd_map_view);
        mMapView = findViewById(R.id.mp);
        mMapView.showZoomControls(true);
        okHttpUtils = new OkHttpUtils();
        okHttpUtils.init(null, this, false);
        //获得实例
        mBaiduMap = mMapView.getMap();
        //设置是否能显示
        mBaiduMap.setMyLocationEnabled(true);

        title = findViewById(R.id.title);
        back = findViewById(R.id.back);
        tv_map_info = findViewById(R.id.tv_map_info);
        tv_area_info = findViewById(R.id.tv_area_info);
        tv_click_info = findViewById(R.id.tv_click_info);
        tv_map_info.setText("北京百度网讯科技有限公司 "+mBaiduMap.getMapApprovalNumber());
        back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        findViewById(R.id.tv_reset).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // copyText stays null or empty until a reverse-geocode answers with code 1; every
                // new tap and every new answer resets it first.
                if (TextUtils.isEmpty(copyText)) {
                    CommonUtils.showToast("请先地图标点");
                    return;
                }
                CommonUtils.copyText(copyText, PdMapViewActivity.this);
                CommonUtils.showToast("定位信息已获取，开始测试");
                finish();
            }
        });

        title.setText("定位信息");

        mBaiduMap.setOnMapClickListener(new BaiduMap.OnMapClickListener() {
            @Override
            public void onMapClick(LatLng point) {
                // Removes the previous marker, so only the latest tapped point is shown.
                mBaiduMap.clear();
                tv_click_info.setVisibility(View.GONE);
                // Cleared right away so the copy button refuses stale data while the new lookup is
                // pending.
                copyText = "";
                drawPoint(point);
                loadPositionInfo(point);
            }

            @Override
            public void onMapPoiClick(MapPoi mapPoi) {

            }
        });
        // Holds "-1" after an earlier denial; any other value, including the "" default, lets the
        // prompt dialog appear.
        String PopuptipString = SharedPreUtils.getInstance().getString(CONSTANT_STRING_PERMISSION_LOCATION, "");

        // GPS is checked before permissions; when GPS is off, the permission step waits until the
        // user returns from settings.
        if (isGpsOpened()) {
            // Passing false only counts the missing permissions without asking, so 0 means both
            // are already granted.
            if (getPersimmionsLocation(false) == 0) {
                openLocateLayer();
            } else {
                if (!PopuptipString.equals("-1")) {
                    //创建dialog
                    tipGetPreDialog = NiceDialog.init();
                    tipGetPreDialog.setLayoutId(R.layout.tip_getpre_dialog)     //设置dialog布局文件
                            .setConvertListener(new ViewConvertListener() {     //进行相关View操作的回调
                                @Override
                                protected void convertView(com.othershe.nicedialog.ViewHolder holder, BaseNiceDialog baseNiceDialog) {
                                    TextView tv_go = holder.getView(R.id.tv_go);
                                    TextView tv_no = holder.getView(R.id.tv_no);
                                    TextView tv_tip = holder.getView(R.id.tv_tip);
                                    tv_tip.setText("地图将切换到您所在的位置需要获取您的定位权限！");
                                    tv_go.setOnClickListener(new View.OnClickListener() {
                                        @Override
                                        public void onClick(View v) {
                                            tipGetPreDialog.dismiss();
                                            // Asks for the missing permissions; the answer arrives
                                            // in onRequestPermissionsResult.
                                            getPersimmionsLocation(true);
                                        }
                                    });
                                    tv_no.setOnClickListener(new View.OnClickListener() {
                                        @Override
                                        public void onClick(View v) {
                                            tipGetPreDialog.dismiss();
                                        }
                                    });
                                }
                            })
                            .setDimAmount(0.6f)     //调节灰色背景透明度[0-1]，默认0.5f
                            .setOutCancel(false)    //点击dialog外是否可取消，默认true
                            .setMargin(ScreenUtils.dip2px(this, 15))       //dialog左右两边到屏幕边缘的距离（单位：dp），默认0dp
                            .show(getSupportFragmentManager());             //显示dialog
                } else {
                    CommonUtils.showToast("您已拒绝获取定位权限");
                }
            }
        } else {
            //创建dialog
            tipGetPreDialog = NiceDialog.init();
            tipGetPreDialog.setLayoutId(R.layout.open_gps_service)     //设置dialog布局文件
                    .setConvertListener(new ViewConvertListener() {     //进行相关View操作的回调
                        @Override
                        protected void convertView(com.othershe.nicedialog.ViewHolder holder, BaseNiceDialog baseNiceDialog) {

                            TextView tv_go = holder.getView(R.id.tv_go);
                            tv_go.setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    tipGetPreDialog.dismiss();
                                    Intent intent = new Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS);//打开系统设置GPS服务页面
                                    startActivityForResult(intent, 0);
                                }
                            });
                        }
                    })
                    .setDimAmount(0.6f)     //调节灰色背景透明度[0-1]，默认0.5f
                    .setOutCancel(false)    //点击dialog外是否可取消，默认true
                    .setMargin(ScreenUtils.dip2px(this, 15))       //dialog左右两边到屏幕边缘的距离（单位：dp），默认0dp
                    .show(getSupportFragmentManager());             //显示dialog
        }

    }

    /**
     * Looks only at the GPS provider, so network-only location counts as off.
     */
    private boolean isGpsOpened() {
        LocationManager locationManager = (LocationManager) this.getSystemService(Context.LOCATION_SERVICE);
        return locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER);
    }

    /**
     * 检查定位权限，返回缺少的权限数；isCANDO 为 true 时申请缺少的权限
     */
    @TargetApi(Build.VERSION_CODES.M)
    private int getPersimmionsLocation(boolean isCANDO) {
        // The returned count is 0, 1 or 2, one for each of fine and coarse location that is not
        // granted.
        List<String> permissions = new ArrayList<String>();
        if (checkSelfPermission(Manifest.permission.ACCESS_FINE_LOCATION)
                != PackageManager.PERMISSION_GRANTED) {
            permissions.add(Manifest.permission.ACCESS_FINE_LOCATION);
        }
        if (checkSelfPermission(Manifest.permission.ACCESS_COARSE_LOCATION)
                != PackageManager.PERMISSION_GRANTED) {
            permissions.add(Manifest.permission.ACCESS_COARSE_LOCATION);
        }

        // Asks only when something is missing and the caller allows it; otherwise the method is a
        // pure check.
        if (permissions.size() > 0 && isCANDO) {
            requestPermissions(permissions.toArray(new String[permissions.size()]), SDK_PERMISSION_REQUEST);
        }
        return permissions.size();
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        if (requestCode == SDK_PERMISSION_REQUEST) {
            // Runs only on the first permission result ever, since the stored marker then stops
            // it. It enables the SDK's privacy consent and initializes it with the application
            // context, ignoring a failed initialization.
            if (TextUtils.isEmpty(SharedPreUtils.getInstance().getString(Constants.IS_LOCPER_GET, ""))){
                SharedPreUtils.getInstance().putString(Constants.IS_LOCPER_GET, "sdfsf");
                SDKInitializer.setAgreePrivacy(LocationApplication.getAppContext(), true);
                try {
                    SDKInitializer.initialize(LocationApplication.getAppContext());
                } catch (BaiduMapSDKException e) {
                    // 初始化失败时忽略
                }
            }

            // One denied entry is enough to store "-1" and stop, so locating starts only when
            // every requested permission is granted.
            for (int i = 0; i < permissions.length; i++) {
                if (grantResults[i] != PackageManager.PERMISSION_GRANTED) {
                    SharedPreUtils.getInstance().putString(CONSTANT_STRING_PERMISSION_LOCATION, "-1");
                    return;
                }
            }
            // Creates a location client only when none exists yet.
            if (mLocClient == null) {
                openLocateLayer();
            }
            // Follows the user's position at first, then 1000 ms later switches to NORMAL so the
            // user can pan freely. Both steps reset the overlook to 0.
            mCurrentMode = MyLocationConfiguration.LocationMode.FOLLOWING;
            mBaiduMap.setMyLocationConfiguration(new MyLocationConfiguration(mCurrentMode, true, mCurrentMarker));
            MapStatus.Builder builder1 = new MapStatus.Builder();
            builder1.overlook(0);
            mBaiduMap.animateMapStatus(MapStatusUpdateFactory.newMapStatus(builder1.build()));
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    mCurrentMode = MyLocationConfiguration.LocationMode.NORMAL;
                    mBaiduMap.setMyLocationConfiguration(new MyLocationConfiguration(mCurrentMode, true, mCurrentMarker));
                    MapStatus.Builder builder1 = new MapStatus.Builder();
                    builder1.overlook(0);
                    mBaiduMap.animateMapStatus(MapStatusUpdateFactory.newMapStatus(builder1.build()));
                }
            }, 1000);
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
        // Releases the map view together with the screen.
        mMapView.onDestroy();
    }

    /**
     * 打开后去定位信息
     */
    private void openLocateLayer() {
        try {
            // Each call builds a new client and registers the shared listener on it; failures are
            // only printed and leave locating off.
            mLocClient = new LocationClient(this);
            //注册监听函数
            mLocClient.registerLocationListener(myListener);
            LocationClientOption option = new LocationClientOption();
            option.setIsNeedAddress(true);//可选，设置是否需要地址信息，默认不需要
            option.setIsNeedAddress(true);//可选，设置是否需要地址信息，默认不需要
            option.setIsNeedLocationDescribe(true);//可选，设置是否需要地址描述
            option.setOpenGps(true);//可选，默认false,设置是否使用gps
            option.setCoorType("GCJ02");//可选，默认gcj02，设置返回的定位结果坐标系，
            // A span of 1000 ms asks for repeated fixes, so onReceiveLocation keeps firing about
            // once a second rather than once.
            option.setScanSpan(1000);//可选，默认0，即仅定位一次，设置发起定位请求的间隔需要大于等于1000ms才是有效的
            mLocClient.setLocOption(option);
            mLocClient.start();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Holds the whole raw JSON response of the last successful lookup, not just the text shown in
     * the panel.
     */
    String copyText;

    private void loadPositionInfo(LatLng point) {
        // Converts the tapped GCJ-02 point to WGS-84, and those converted values are both sent and
        // shown. The Coordinate constructor takes latitude first.
        Coordinate coordinate = GeometryUtils.gcj2wgs(new Coordinate(point.latitude, point.longitude));
        Map<String, String> map = new HashMap<>();
        map.put("lng", String.valueOf(coordinate.getLng()));
        map.put("lat", String.valueOf(coordinate.getLat()));

        okHttpUtils.enqueuePost(Constants.reverse_geocode, map, false, new OkHttpUtils.PostListener() {
            @Override
            public void postSuccessful(String result) {
                try {
                    // Reset again on every answer, so a failed or non-1 reply leaves nothing to
                    // copy.
                    copyText = "";
                    tv_click_info.setVisibility(View.VISIBLE);
                    JSONObject jsonObject = JSONObject.parseObject(result);
                    // Code 1 means success; "data" is read as a string and parsed again, and its
                    // "addressComponent" supplies the POI text.
                    if (jsonObject.getIntValue("code") == 1) {
                        JSONObject data = JSONObject.parseObject(jsonObject.getString("data"));
                        ReverseGeocodeBean reverseGeocodeBean = JSONObject.parseObject(data.getString("addressComponent"), ReverseGeocodeBean.class);

                        tv_click_info.setText("标记点信息：\n经度：" + coordinate.getLng() + "\n纬度：" + coordinate.getLat() + "\n" +
                                reverseGeocodeBean.getPoi());
                        copyText = result;
                    } else {
                        tv_click_info.setText("无位置信息");
                        CommonUtils.showToast(jsonObject.getString("msg"));
                    }

                } catch (Exception e) {
                    CommonUtils.showToast(e.toString());
                }
            }

            @Override
            public void postError(String error) {
                // Only the base handler runs; the info panel stays hidden because the map tap set
                // it to GONE.
                super.postError(error);
            }
        });
    }

    /**
     * 画点
     */
    private MarkerOptions drawPoint(LatLng latLng) {
        // The marker icon is centred on the tapped point by the 0.5, 0.5 anchor.
        BitmapDescriptor bitmap = BitmapDescriptorFactory.fromResource(R.mipmap.shuidix);
        MarkerOptions option = new MarkerOptions()
                .position(latLng)
                .anchor(0.5f, 0.5f)
                .icon(bitmap);
        //在地图中添加一个Marker覆盖物
        mBaiduMap.addOverlay(option);
        // The map-click caller ignores this return value.
        return option;
    }

    /**
     * 定位SDK监听函数
     */
    public class MyLocationListenner extends BDAbstractLocationListener {

        /**
         * Not an override, so nothing in the shown code calls it.
         */
        public void onReceivePoi(BDLocation poiLocation) {

        }

        @Override
        public void onReceiveLocation(BDLocation location) {

            // A null fix, or a view that is already gone, is dropped without touching any state.
            if (location == null || mMapView == null) {
                return;
            }

            String addrStr = location.getAddrStr();
            mCurrentCity = location.getCity();
            mCurrentLat = location.getLatitude();
            mCurrentLon = location.getLongitude();
            mCurrentAddrDes = location.getLocationDescribe();
            mCurrentAccracy = location.getRadius();
            tv_area_info.setText("当前位置\n\n" + addrStr + "\n经度：" +
                    location.getLongitude() + "\n纬度：" + location.getLatitude() + "\n位置描述：" + mCurrentAddrDes);
            // A longitude equal to Double.MIN_VALUE is treated as no usable fix. The text panel
            // and fields were already updated above, but the dot and camera are left alone.
            if (mCurrentLon == Double.MIN_VALUE) {
                return;
            }
            locData = new MyLocationData.Builder()
                    .accuracy(location.getRadius())
                    // 此处设置开发者获取到的方向信息，顺时针0-360
                    .direction(mCurrentDirection)
                    .latitude(location.getLatitude())
                    .longitude(location.getLongitude())
                    .build();
            mBaiduMap.setMyLocationData(locData);

            // The first usable fix centres the map on it at zoom level 16.
            if (isFirstLoc) {
                isFirstLoc = false;
                LatLng ll = new LatLng(location.getLatitude(), location.getLongitude());
                MapStatus.Builder builder = new MapStatus.Builder();
                builder.target(ll).zoom(16.0f);
                mBaiduMap.animateMapStatus(MapStatusUpdateFactory.newMapStatus(builder.build()));
            }
        }
    }
}
