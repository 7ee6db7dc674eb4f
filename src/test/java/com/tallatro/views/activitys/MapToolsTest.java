/*
 * Tests the map tools (point info, polygon area, path distance and district boundary) and how each
 * map screen handles location. tap() moves the Baidu map centre and clicks the map view, so every
 * point is placed at known coordinates. Results are read from text views and from the overlays
 * added to the map. The location checks use ShadowLocationManager to see requests start and stop
 * with each screen's lifecycle.
 */
package com.tallatro.views.activitys;

import android.Manifest;
import android.app.Activity;
import android.content.ClipboardManager;
import android.content.Intent;
import android.location.LocationManager;
import android.os.Looper;
import android.provider.Settings;
import android.text.TextUtils;
import android.widget.EditText;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import com.baidu.mapapi.map.BaiduMap;
import com.baidu.mapapi.map.MapStatus;
import com.baidu.mapapi.map.MapStatusUpdateFactory;
import com.baidu.mapapi.map.MapView;
import com.baidu.mapapi.map.MarkerOptions;
import com.baidu.mapapi.map.PolygonOptions;
import com.baidu.mapapi.map.PolylineOptions;
import com.baidu.mapapi.model.LatLng;
import com.tallatro.AppTestBase;
import com.tallatro.mockgps.R;
import com.tallatro.net.Constants;
import com.tallatro.utils.CommonUtils;
import com.tallatro.utils.SharedPreUtils;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLocationManager;

import java.util.Arrays;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import io.sgr.geometry.Coordinate;
import io.sgr.geometry.utils.GeometryUtils;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

public class MapToolsTest extends AppTestBase {
    /**
     * Radius in metres used for expected distances: arc length equals this radius times the angle
     * in radians.
     */
    static final double EARTH = 6371008.8;

    /** Moves the map centre to lat, lng and taps the map there. */
    static void tap(Activity a, BaiduMap map, double lat, double lng) {
        // The click below carries no coordinates, so the centre set here is the point being
        // tapped.
        map.setMapStatus(MapStatusUpdateFactory.newMapStatus(new MapStatus.Builder().target(new LatLng(lat, lng)).build()));
        a.findViewById(R.id.mp).performClick();
    }

    static String text(Activity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    @Test
    public void pointInfoTapConvertsGeocodesAndCopies() {
        PdMapViewActivity a = Robolectric.buildActivity(PdMapViewActivity.class).setup().get();
        // Copying before any point is marked shows a toast and keeps the screen open.
        a.findViewById(R.id.tv_reset).performClick();
        assertEquals("请先地图标点", toast());
        assertFalse(a.isFinishing());

        tap(a, a.mBaiduMap, 39.915, 116.404);
        // The marker is the first overlay; the copy text is filled only once the geocoding answer
        // arrives.
        assertTrue(a.mBaiduMap.getOverlays().get(0) instanceof MarkerOptions);
        waitFor(() -> !TextUtils.isEmpty(a.copyText));
        // The shown coordinates are the tapped point converted from GCJ-02 to WGS-84, so the
        // expected text uses the same conversion.
        Coordinate wgs = GeometryUtils.gcj2wgs(new Coordinate(39.915, 116.404));
        String info = text(a, R.id.tv_click_info);
        assertTrue(info, info.startsWith("标记点信息：\n经度：" + wgs.getLng() + "\n纬度：" + wgs.getLat() + "\n"));
        assertTrue(info, info.contains("故宫博物院"));

        // a second point: until its answer arrives there is nothing to copy
        tap(a, a.mBaiduMap, 39.9, 116.3);
        a.findViewById(R.id.tv_reset).performClick();
        assertEquals("请先地图标点", toast());
        assertFalse(a.isFinishing());
        waitFor(() -> !TextUtils.isEmpty(a.copyText));

        // With text present, copying puts it on the clipboard, shows the start toast and closes
        // the screen.
        a.findViewById(R.id.tv_reset).performClick();
        ClipboardManager cm = app.getSystemService(ClipboardManager.class);
        assertEquals(a.copyText, cm.getPrimaryClip().getItemAt(0).getText().toString());
        // The copied text holds the geocoding reply, including its addressComponent key.
        assertTrue(a.copyText.contains("addressComponent"));
        assertEquals("定位信息已获取，开始测试", toast());
        assertTrue(a.isFinishing());
    }

    @Test
    public void areaFromThreeVerticesInSquareMetresAndMu() {
        MapAreaActivity a = Robolectric.buildActivity(MapAreaActivity.class).setup().get();
        BaiduMap map = a.mBaiduMap;
        // The first two vertices only draw a line, so the area text keeps its initial value.
        String before = text(a, R.id.tv_area_info);
        tap(a, map, 30.00, 104.00);
        tap(a, map, 30.00, 104.01);
        assertEquals(before, text(a, R.id.tv_area_info));
        // After two taps index 2 holds a polyline; after three, index 3 holds a polygon; four taps
        // end with five overlays.
        assertTrue(map.getOverlays().get(2) instanceof PolylineOptions);
        tap(a, map, 30.01, 104.01);
        assertTrue(map.getOverlays().get(3) instanceof PolygonOptions);
        tap(a, map, 30.01, 104.00);
        Matcher m = Pattern.compile("面积：(\\d+\\.\\d\\d)平方米 (\\d+\\.\\d\\d)亩").matcher(text(a, R.id.tv_area_info));
        assertTrue(m.matches());
        double area = Double.parseDouble(m.group(1));
        // The corners are 0.01 degrees apart each way, about 1112 m north-south by 963 m east-west
        // at latitude 30, so the area comes to about 1.07 million square metres, above the 1e6
        // bound.
        assertTrue(area > 1e6);
        // One square metre is 0.0015 mu, so the two numbers must agree within rounding; for
        // example 1,070,000 m² gives 1605 mu.
        assertEquals(area * 0.0015, Double.parseDouble(m.group(2)), 0.01);
        assertEquals(5, map.getOverlays().size());

        a.findViewById(R.id.tv_reset).performClick();
        assertEquals("面积：0.00平方米 0.00亩", text(a, R.id.tv_area_info));
        assertTrue(map.getOverlays().isEmpty());
        // The area trial counter, keyed by the app's version code, reads 1 after this one use.
        assertEquals(1, SharedPreUtils.getInstance().getInt(Constants.TEST_MIANJI_TIME + CommonUtils.getLocalVersionCode(a), 0));
    }

    @Test
    public void distanceSumsSegmentsAndMarksTrial() {
        MapDistanceActivity a = Robolectric.buildActivity(MapDistanceActivity.class).setup().get();
        // The distance trial counter already reads 1 right after the screen opens, before any tap.
        assertEquals(1, SharedPreUtils.getInstance().getInt(Constants.TEST_JULI_TIME + CommonUtils.getLocalVersionCode(a), 0));
        BaiduMap map = a.mBaiduMap;
        tap(a, map, 30.00, 104.00);
        tap(a, map, 30.01, 104.00);
        tap(a, map, 30.02, 104.00);
        // Three points give three markers plus two more overlays for the path.
        assertEquals(5, map.getOverlays().size());
        // The points lie on one meridian 0.01 degrees apart, so the total is the arc for 0.02
        // degrees: 6371008.8 × 0.00034907 ≈ 2223.90 m, shown as 2.22 km.
        double d = EARTH * Math.toRadians(0.02);
        assertEquals(String.format("距离：%.2f米 %.2f公里", d, d / 1000), text(a, R.id.tv_distance));

        a.findViewById(R.id.tv_reset).performClick();
        assertEquals("距离：0.00米 0.00公里", text(a, R.id.tv_distance));
        assertTrue(map.getOverlays().isEmpty());
    }

    @Test
    public void districtBoundaryDrawnAndFittedOrMaintenanceToast() {
        DistrictAreaActivity a = Robolectric.buildActivity(DistrictAreaActivity.class).setup().get();
        BaiduMap map = a.mBaiduMap;
        EditText city = a.findViewById(R.id.et_city), dis = a.findViewById(R.id.et_dis);
        city.setText("北京市");
        // With only the city filled in, tapping produces no toast.
        a.findViewById(R.id.tv_reset).performClick();
        waitFor(() -> true);
        assertNull(toast());

        dis.setText("东城区");
        a.findViewById(R.id.tv_reset).performClick();
        // Two overlays appear once the boundary arrives: the polygon is the second, and the map is
        // then centred on the district.
        waitFor(() -> map.getOverlays().size() == 2);
        assertTrue(map.getOverlays().get(1) instanceof PolygonOptions);
        assertEquals(39.913, map.getMapStatus().target.latitude, 1e-6);
        assertEquals(116.4155, map.getMapStatus().target.longitude, 1e-6);

        dis.setText("无此区");
        a.findViewById(R.id.tv_reset).performClick();
        // An unknown district clears the overlays and shows the maintenance toast.
        waitFor(() -> map.getOverlays().isEmpty());
        assertEquals("数据维护中...", toast());
    }

    @Test
    public void mapScreensLocateUntilClosed() {
        // Location permissions are granted so each screen can register for GPS updates when it
        // starts.
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION);
        ShadowLocationManager lm = shadowOf(app.getSystemService(LocationManager.class));
        for (Class<? extends Activity> c : Arrays.asList(PdMapViewActivity.class, MapAreaActivity.class,
                DistrictAreaActivity.class, MapDistanceActivity.class)) {
            ActivityController<? extends Activity> s = Robolectric.buildActivity(c).setup();
            assertFalse(c.getName(), lm.getLocationRequests(LocationManager.GPS_PROVIDER).isEmpty());
            // Taking the screen through to destroy must remove its GPS request, leaving none
            // behind for the next screen in the loop.
            s.pause().stop().destroy();
            assertTrue(c.getName(), lm.getLocationRequests(LocationManager.GPS_PROVIDER).isEmpty());
        }
    }

    @Test
    public void gpsTurnedOnInSettingsAsksForLocationPermission() {
        ShadowLocationManager lm = shadowOf(app.getSystemService(LocationManager.class));
        for (Class<? extends Activity> c : Arrays.asList(PdMapViewActivity.class, DistrictAreaActivity.class)) {
            // GPS is switched off so that each screen shows the dialog asking to turn it on.
            lm.setProviderEnabled(LocationManager.GPS_PROVIDER, false);
            AppCompatActivity a = (AppCompatActivity) Robolectric.buildActivity(c).setup().get();
            shadowOf(Looper.getMainLooper()).idle();
            a.getSupportFragmentManager().findFragmentByTag("NiceDialog").requireView().findViewById(R.id.tv_go).performClick();
            // The settings screen is opened for a result, so the screen can check GPS again when
            // the user comes back.
            Intent settings = shadowOf(a).getNextStartedActivityForResult().intent;
            assertEquals(Settings.ACTION_LOCATION_SOURCE_SETTINGS, settings.getAction());
            lm.setProviderEnabled(LocationManager.GPS_PROVIDER, true);
            // Even a cancelled result triggers that check; GPS is on by now, so the screen asks
            // for fine location permission.
            shadowOf(a).receiveResult(settings, Activity.RESULT_CANCELED, null);
            assertTrue(c.getName(), Arrays.asList(shadowOf(a).getLastRequestedPermission().requestedPermissions)
                    .contains(Manifest.permission.ACCESS_FINE_LOCATION));
        }
    }
}
