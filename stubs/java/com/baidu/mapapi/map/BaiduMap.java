// Stand-in for the Baidu map SDK's map controller: keeps the overlays and map status it is given
// (the location layer is accepted and not kept), and turns taps on its MapView into map clicks at
// the matching point (plate carree around the centre, 360 / (256 * 2^zoom) degrees per pixel).
package com.baidu.mapapi.map;

import com.baidu.mapapi.model.LatLng;

import java.util.ArrayList;
import java.util.List;

public class BaiduMap {

    public interface OnMapClickListener {
        void onMapClick(LatLng point);

        void onMapPoiClick(MapPoi poi);
    }

    private final MapView mapView;
    private final List<OverlayOptions> overlays = new ArrayList<>();
    private MapStatus mapStatus = new MapStatus(new LatLng(39.915, 116.404), 12f, 0f);
    private OnMapClickListener onMapClickListener;

    BaiduMap(MapView mapView) {
        this.mapView = mapView;
    }

    public String getMapApprovalNumber() {
        return "审图号：本地替身地图";
    }

    public void addOverlay(OverlayOptions options) {
        overlays.add(options);
    }

    public void clear() {
        overlays.clear();
    }

    public List<OverlayOptions> getOverlays() {
        return overlays;
    }

    public void setOnMapClickListener(OnMapClickListener listener) {
        onMapClickListener = listener;
    }

    public void setMyLocationEnabled(boolean enabled) {
    }

    public void setMyLocationConfiguration(MyLocationConfiguration configuration) {
    }

    public void setMyLocationData(MyLocationData data) {
    }

    public MapStatus getMapStatus() {
        return mapStatus;
    }

    public void animateMapStatus(MapStatusUpdate update) {
        setMapStatus(update);
    }

    public void setMapStatus(MapStatusUpdate update) {
        if (update.bounds != null) {
            // Centre on the box and pick the largest zoom that shows all of it in the view.
            float zoom = mapStatus.zoom;
            int w = mapView.getWidth();
            int h = mapView.getHeight();
            if (w > 0 && h > 0) {
                double dLng = Math.max(update.bounds.northeast.longitude - update.bounds.southwest.longitude, 1e-6);
                double dLat = Math.max(update.bounds.northeast.latitude - update.bounds.southwest.latitude, 1e-6);
                double z = Math.min(log2(w * 360 / (256 * dLng)), log2(h * 360 / (256 * dLat)));
                zoom = (float) Math.min(21, Math.max(3, z));
            }
            mapStatus = new MapStatus(update.bounds.getCenter(), zoom, mapStatus.overlook);
        } else {
            MapStatus s = update.status;
            mapStatus = new MapStatus(s.target != null ? s.target : mapStatus.target,
                    Float.isNaN(s.zoom) ? mapStatus.zoom : s.zoom,
                    Float.isNaN(s.overlook) ? mapStatus.overlook : s.overlook);
        }
    }

    /**
     * A tap dx, dy pixels away from the centre of the view.
     */
    void click(float dx, float dy) {
        if (onMapClickListener == null) {
            return;
        }
        double degreesPerPixel = 360 / (256 * Math.pow(2, mapStatus.zoom));
        onMapClickListener.onMapClick(new LatLng(mapStatus.target.latitude - dy * degreesPerPixel,
                mapStatus.target.longitude + dx * degreesPerPixel));
    }

    private static double log2(double x) {
        return Math.log(x) / Math.log(2);
    }
}
