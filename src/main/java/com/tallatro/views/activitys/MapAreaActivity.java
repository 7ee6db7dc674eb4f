/*
 * Lets the user outline a polygon on a map by tapping points and shows its area in square meters
 * and mu, while also showing the device's position once location permission is granted. Map and
 * point-of-interest taps feed addPoint, which keeps the vertices in latLngList and draws markers,
 * a line or a filled polygon; the reset button clears the list and the overlays together. At
 * startup checkLocPer either starts the location client, shows a dialog that leads to a permission
 * request, or shows a dialog about location services being off. The permission callback starts the
 * client when access is granted, and the listener pushes each fix to the map, centering it only on
 * the first fix.
 */
package com.tallatro.views.activitys;

import android.Manifest;
import android.content.Context;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.location.LocationManager;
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
import com.baidu.mapapi.map.PolygonOptions;
import com.baidu.mapapi.map.PolylineOptions;
import com.baidu.mapapi.map.Stroke;
import com.baidu.mapapi.model.LatLng;
import com.baidu.mapapi.utils.AreaUtil;
import com.othershe.nicedialog.BaseNiceDialog;
import com.othershe.nicedialog.NiceDialog;
import com.othershe.nicedialog.ViewConvertListener;
import com.othershe.nicedialog.ViewHolder;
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

public class MapAreaActivity extends AppCompatActivity {

    LinearLayout back;
    TextView title;
    public MapView mMapView;
    public BaiduMap mBaiduMap;
    TextView tv_map_info,tv_area_info,tv_reset;
    /**
     * Passed as the custom location icon to every MyLocationConfiguration built here; nothing in
     * this class assigns it, so the map gets null for it.
     */
    BitmapDescriptor mCurrentMarker;
    /**
     * Preference key whose stored value "-1" records a denied permission; checkLocPer then shows a
     * toast instead of the prompt dialog.
     */
    public static String CONSTANT_STRING_PERMISSION_LOCATION = "CONSTANT_STRING_PERMISSION_LOCATION";
    /**
     * Request code that onRequestPermissionsResult compares against, so only this activity's
     * location request is handled there.
     */
    private final int SDK_PERMISSION_REQUEST = 127;
    LocationClient mLocClient = null;
    /**
     * Registered with the location client in openLocateLayer; it receives every fix while the
     * client runs.
     */
    public MyLocationListenner myListener = new MyLocationListenner();
    private String mCurrentCity = "成都市";
    private double mCurrentLat = 120.061210;
    private double mCurrentLon = 30.547740;
    private float mCurrentAccracy;
    private int mCurrentDirection = 0;
    private String mCurrentAddrDes;
    private NiceDialog tipGetPreDialog;
    private MyLocationConfiguration.LocationMode mCurrentMode;
    private MyLocationData locData;

    /**
     * Polygon vertices in tap order, shared by addPoint and the reset button.
     */
    List<LatLng> latLngList;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Called with false, the check only counts missing permissions; 0 means both location
        // permissions are already held, so the location privacy agreement is set before any
        // LocationClient is created.
        if (getPersimmionsLocation(false) == 0) {
            LocationClient.setAgreePrivacy(true);
        }
        SharedPreUtils.getInstance().putInt(Constants.TEST_MIANJI_TIME+ CommonUtils.getLocalVersionCode(this),1);
        //设置使用的坐标类型
        SDKInitializer.setCoordType(CoordType.GCJ02);
        setContentView(R.layout.activity_map_area);
        mMapView = findViewById(R.id.mp);
        mMapView.showZoomControls(true);
        mBaiduMap = mMapView.getMap();


        mBaiduMap.setMyLocationEnabled(true);

        title=findViewById(R.id.title);
        back=findViewById(R.id.back);
        tv_map_info=findViewById(R.id.tv_map_info);
        tv_area_info=findViewById(R.id.tv_area_info);
        tv_reset=findViewById(R.id.tv_reset);

        tv_map_info.setText("北京百度网讯科技有限公司 "+mBaiduMap.getMapApprovalNumber());

        back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        title.setText("面积测量");

        latLngList = new ArrayList<>();


        mBaiduMap.setMyLocationEnabled(true);

        // Both plain taps and taps on a labelled place add a vertex, so a point of interest can
        // serve as a corner.
        mBaiduMap.setOnMapClickListener(new BaiduMap.OnMapClickListener() {
            @Override
            public void onMapClick(LatLng latLng) {
                addPoint(latLng);
            }

            @Override
            public void onMapPoiClick(MapPoi mapPoi) {
                addPoint(mapPoi.getPosition());
            }
        });

        tv_reset.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The list and the overlays are cleared together; clearing only the list would
                // leave old shapes on screen, and clearing only the map would redraw old vertices
                // at the next tap.
                latLngList.clear();
                mBaiduMap.clear();
                tv_area_info.setText("面积："+"0.00"+"平方米 "+"0.00"+"亩");
            }
        });

        checkLocPer();
    }

    /**
     * With one or two points it draws step by step: a marker, then a second marker plus a
     * connecting line. From the third point on it clears the map and redraws every marker plus a
     * filled polygon, so the line is replaced. Example: an area of 1000 m² shows as "1000.00平方米
     * 1.50亩"; the "#.00" pattern prints 0.5 as ".50" with no leading zero.
     */
    private void addPoint(LatLng latLng) {
        latLngList.add(latLng);
        if(latLngList.size()<3){
            drawPoint(latLng);
            if(latLngList.size()==2){
                drawLine(latLngList.get(0),latLngList.get(1));
            }
        }
        if(latLngList.size()>=3){
            // Any exception from drawing or area calculation is printed and swallowed, leaving
            // whatever overlays were already added.
            try{
                mBaiduMap.clear();
                for(int i=0;i<latLngList.size();i++){
                    drawPoint(latLngList.get(i));
                }
                PolygonOptions ooPolygon = new PolygonOptions().points(latLngList)
                        .fillColor(0xAAFFFF00).stroke(new Stroke(5, 0xAA00FF00));
                mBaiduMap.addOverlay(ooPolygon);
                // The area is computed from the vertices in tap order, so the result depends on
                // the order the points were placed.
                double showArea = AreaUtil.calculateArea(latLngList);
                DecimalFormat df=new DecimalFormat("#.00");
                // 平方米换算为亩
                tv_area_info.setText("面积："+df.format(showArea)+"平方米 "+df.format((showArea*0.0015))+"亩");
            }catch (Exception e){
                e.printStackTrace();
            }
        }
    }
    private boolean isGpsOpened(){
        LocationManager manager = (LocationManager) getSystemService(Context.LOCATION_SERVICE);
        return manager.isProviderEnabled(LocationManager.GPS_PROVIDER);
    }
    /**
     * Returns how many of the two location permissions are missing, from 0 to 2. With isRequest
     * true it asks only for the missing ones; the answer arrives later in
     * onRequestPermissionsResult, not in this return value.
     */
    private int getPersimmionsLocation(boolean isRequest) {
        List<String> permissionsList = new ArrayList<String>();
        if (checkSelfPermission(Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
            permissionsList.add(Manifest.permission.ACCESS_FINE_LOCATION);
        }
        if (checkSelfPermission(Manifest.permission.ACCESS_COARSE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
            permissionsList.add(Manifest.permission.ACCESS_COARSE_LOCATION);
        }
        if (permissionsList.size() > 0 && isRequest) {
            requestPermissions(permissionsList.toArray(new String[permissionsList.size()]), SDK_PERMISSION_REQUEST);
        }
        return permissionsList.size();
    }
    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        if (requestCode == SDK_PERMISSION_REQUEST) {
            // An empty stored value marks the first permission answer, so the SDK privacy
            // agreement and initialization run only once across launches; an initialization
            // exception is ignored.
            if (TextUtils.isEmpty(SharedPreUtils.getInstance().getString(Constants.IS_LOCPER_GET, ""))) {
                SharedPreUtils.getInstance().putString(Constants.IS_LOCPER_GET,"sdfsf");
                SDKInitializer.setAgreePrivacy(LocationApplication.getAppContext(), true);
                try {
                    SDKInitializer.initialize(LocationApplication.getAppContext());
                } catch (BaiduMapSDKException e) {
                }
                LocationClient.setAgreePrivacy(true);
            }
            // A single denied permission stores "-1" and returns before location starts, so later
            // launches show the denial toast instead of the dialog.
            for (int i = 0;i < permissions.length;i++) {
                if (grantResults[i] != PackageManager.PERMISSION_GRANTED) {
                    SharedPreUtils.getInstance().putString(CONSTANT_STRING_PERMISSION_LOCATION,"-1");
                    return;
                }
            }
            // The null check prevents creating and registering a second client if location is
            // already running.
            if (mLocClient == null) {
                openLocateLayer();
            }

            // Following mode snaps the map to the user's position; one second later the handler
            // switches to normal mode so the user can pan freely to place points without the map
            // jumping back.
            mCurrentMode = MyLocationConfiguration.LocationMode.FOLLOWING;
            mBaiduMap.setMyLocationConfiguration(new MyLocationConfiguration(
                    mCurrentMode, true, mCurrentMarker));
            MapStatus.Builder builder = new MapStatus.Builder();
            builder.overlook(0);
            mBaiduMap.animateMapStatus(MapStatusUpdateFactory
                    .newMapStatus(builder.build()));
            // The Handler posts to the main thread, where map calls must run.
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    mCurrentMode = MyLocationConfiguration.LocationMode.NORMAL;
                    mBaiduMap.setMyLocationConfiguration(new MyLocationConfiguration(
                            mCurrentMode, true, mCurrentMarker));
                    MapStatus.Builder builder = new MapStatus.Builder();
                    builder.overlook(0);
                    mBaiduMap.animateMapStatus(MapStatusUpdateFactory
                            .newMapStatus(builder.build()));
                }
            },1000);
        }
    }
    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Locating and the map stop with the screen.
        if (mLocClient != null) {
            mLocClient.stop();
        }
        // Releases the map view's resources; the activity must not touch mMapView after this.
        mMapView.onDestroy();
    }

    /**
     * Creates the client, attaches myListener and requests address and location description with
     * GPS enabled; any exception is printed and location simply does not start.
     */
    private void openLocateLayer() {
        try {
            mLocClient = new LocationClient(this);
            mLocClient.registerLocationListener(myListener);
            LocationClientOption option = new LocationClientOption();
            option.setIsNeedAddress(true);
            option.setIsNeedLocationDescribe(true);
            option.setOpenGps(true);
            // A 1000 ms scan span makes the client deliver repeated fixes to myListener rather
            // than a single one.
            option.setScanSpan(1000);
            mLocClient.setLocOption(option);
            mLocClient.start();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
    /**
     * Adds one marker centered on the point, since the anchor is 0.5, 0.5; the returned options
     * are not used by the callers here.
     */
    private MarkerOptions drawPoint(LatLng latLng){
        //创建一个marker的bitmap
        BitmapDescriptor descriptor = BitmapDescriptorFactory.fromResource(R.mipmap.pos_point);

        //创建marker的options初始化options，标注的位置，标注的对象
        MarkerOptions markerOptions = new MarkerOptions()
                .position(latLng)//位置
                .anchor(0.5f, 0.5f)//偏移量设置
                .icon(descriptor);


        //在地图中添加marker
         mBaiduMap.addOverlay(markerOptions);
        return markerOptions;
    }

    /**
     * Draws the two-point segment shown before a polygon exists, in the same green as the polygon
     * border.
     */
    private PolylineOptions drawLine(LatLng latLng1,LatLng latLng2){
        List<LatLng> latlngs = new ArrayList<LatLng>();
        latlngs.add(latLng1);
        latlngs.add(latLng2);
        PolylineOptions lineOptions = new PolylineOptions().width(5)
                .color(Color.parseColor("#AA00FF00")).points(latlngs);

        mBaiduMap.addOverlay(lineOptions);

        return lineOptions;
    }
    /**
     * Three outcomes: location services off shows an information dialog; services on with
     * permissions held starts location; services on without permissions shows the prompt dialog
     * unless a denial was recorded.
     */
    private void checkLocPer()  {

        if (LocationServiceEnabled.isLocationServiceEnabled(MapAreaActivity.this) ) {
            if (getPersimmionsLocation(false) == 0){
                openLocateLayer();
            } else{
                if(!SharedPreUtils.getInstance().getString(CONSTANT_STRING_PERMISSION_LOCATION,"").equals("-1")){
                    tipGetPreDialog = NiceDialog.init();
                    tipGetPreDialog.setLayoutId(R.layout.tip_getpre_dialog)
                            .setConvertListener(new ViewConvertListener() {
                                @Override
                                protected void convertView(com.othershe.nicedialog.ViewHolder holder, BaseNiceDialog baseNiceDialog) {
                                    final TextView go = holder.getView(R.id.tv_go);
                                    TextView no = holder.getView(R.id.tv_no);
                                    TextView tv_tip = holder.getView(R.id.tv_tip);
                                    tv_tip.setText("地图将切换到您所在的位置需要获取您的定位权限！");
                                    go.setOnClickListener(new View.OnClickListener() {
                                        @Override
                                        public void onClick(View v) {
                                            tipGetPreDialog.dismiss();
                                            // Only the request is made here; starting location
                                            // waits for the answer in onRequestPermissionsResult.
                                            getPersimmionsLocation(true);
                                        }
                                    });
                                    no.setOnClickListener(new View.OnClickListener() {
                                        @Override
                                        public void onClick(View v) {
                                            tipGetPreDialog.dismiss();
                                        }
                                    });
                                }
                            })
                            .setDimAmount(0.6f)
                            .setOutCancel(false) // 设置点击屏幕或物理按下Back键是否可以取消
                            .setMargin(ScreenUtils.dip2px(MapAreaActivity.this,15.0f)) // dialog左右两边到屏幕边缘的距离（单位：dp）
                            .show(getSupportFragmentManager());
                }else{
                    CommonUtils.showToast("您已拒绝获取定位权限");
                }

            }
        } else {
            // With location services off this dialog only offers dismissal; no permission request
            // happens on this path.
            tipGetPreDialog = NiceDialog.init();
            tipGetPreDialog.setLayoutId(R.layout.open_gps_service)
                    .setConvertListener(new ViewConvertListener() {
                        @Override
                        protected void convertView(com.othershe.nicedialog.ViewHolder holder, BaseNiceDialog baseNiceDialog) {
                            final TextView go = holder.getView(R.id.tv_go);
                            go.setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    tipGetPreDialog.dismiss();
                                }
                            });
                        }
                    })
                    .setDimAmount(0.6f)
                    .setOutCancel(false) // 设置点击屏幕或物理按下Back键是否可以取消
                    .setMargin(ScreenUtils.dip2px(MapAreaActivity.this,15.0f)) // dialog左右两边到屏幕边缘的距离（单位：dp）
                    .show(getSupportFragmentManager());
        }

    }
    public  class MyLocationListenner extends BDAbstractLocationListener {
        @Override
        public void onReceiveLocation(BDLocation location) {
            // Returns early on a missing fix or map view so no map call is made with null data.
            if (location == null || mMapView == null) {
                return;
            }
            mCurrentCity = location.getCity();
            mCurrentLat = location.getLatitude();
            mCurrentLon = location.getLongitude();
            mCurrentAddrDes = location.getLocationDescribe();
            mCurrentAccracy = location.getRadius();
            // A longitude equal to Double.MIN_VALUE is skipped, so only fixes with a real
            // longitude reach the map.
            if (mCurrentLon != Double.MIN_VALUE) {
                locData = new MyLocationData.Builder()
                        .accuracy(location.getRadius())
                        .direction(mCurrentDirection)//方向
                        .latitude(location.getLatitude())
                        .longitude(location.getLongitude()).build();
                mBaiduMap.setMyLocationData(locData);
                // Only the first usable fix recenters the map at zoom 16; later fixes move the
                // location dot without moving the view.
                if (isFirstLoc) {
                    isFirstLoc = false;
                    LatLng ll = new LatLng(location.getLatitude(),
                            location.getLongitude());
                    MapStatus.Builder builder = new MapStatus.Builder();
                    builder.target(ll).zoom(16.0f);
                    mBaiduMap.animateMapStatus(MapStatusUpdateFactory
                            .newMapStatus(builder.build()));
                }
            }
        }

        public void onReceivePoi(BDLocation poiLocation) {

        }
    }
    /**
     * Read and cleared by the listener above, so the map is centered once per activity instance.
     */
    boolean isFirstLoc = true;
}
