// Stand-in for the Baidu location SDK's LocationClient: hands on to Android's LocationManager.
// start() reports the last known location (GPS, then network, then passive) and then the GPS
// (when setOpenGps) and network updates every scanSpan ms on the main thread. Android reports
// WGS-84; like the SDK, positions are turned into GCJ-02 unless "wgs84" was asked for.
// Without permission or provider nothing is reported. stop() ends the updates.
package com.baidu.location;

import android.content.Context;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Bundle;
import android.os.Looper;

import java.util.ArrayList;
import java.util.List;

import io.sgr.geometry.Coordinate;
import io.sgr.geometry.utils.GeometryUtils;

public class LocationClient {

    private static boolean agreePrivacy;

    private final LocationManager locationManager;
    private final List<BDAbstractLocationListener> listeners = new ArrayList<>();
    private LocationClientOption option = new LocationClientOption();

    private final LocationListener updates = new LocationListener() {
        @Override
        public void onLocationChanged(Location location) {
            deliver(location);
        }

        @Override
        public void onStatusChanged(String provider, int status, Bundle extras) {
        }

        @Override
        public void onProviderEnabled(String provider) {
        }

        @Override
        public void onProviderDisabled(String provider) {
        }
    };

    public static void setAgreePrivacy(boolean agree) {
        agreePrivacy = agree;
    }

    public LocationClient(Context context) throws Exception {
        if (!agreePrivacy) {
            throw new Exception("请先同意隐私政策再使用定位");
        }
        locationManager = (LocationManager) context.getApplicationContext().getSystemService(Context.LOCATION_SERVICE);
    }

    public void registerLocationListener(BDAbstractLocationListener listener) {
        listeners.add(listener);
    }

    public void setLocOption(LocationClientOption option) {
        this.option = option;
    }

    public void start() {
        for (String provider : new String[]{LocationManager.GPS_PROVIDER, LocationManager.NETWORK_PROVIDER, LocationManager.PASSIVE_PROVIDER}) {
            try {
                Location last = locationManager.getLastKnownLocation(provider);
                if (last != null) {
                    deliver(last);
                    break;
                }
            } catch (SecurityException | IllegalArgumentException e) {
                // no permission or no such provider: nothing to report
            }
        }
        if (option.openGps) {
            request(LocationManager.GPS_PROVIDER);
        }
        if (locationManager.getAllProviders().contains(LocationManager.NETWORK_PROVIDER)) {
            request(LocationManager.NETWORK_PROVIDER);
        }
    }

    public void stop() {
        locationManager.removeUpdates(updates);
    }

    private void request(String provider) {
        try {
            locationManager.requestLocationUpdates(provider, option.scanSpan, 0, updates, Looper.getMainLooper());
        } catch (SecurityException | IllegalArgumentException e) {
            // no permission or no such provider: nothing to report
        }
    }

    private void deliver(Location location) {
        Coordinate point = new Coordinate(location.getLatitude(), location.getLongitude());
        if (!"wgs84".equalsIgnoreCase(option.coorType)) {
            point = GeometryUtils.wgs2gcj(point);
        }
        BDLocation bdLocation = new BDLocation(point.getLat(), point.getLng(), location.getAccuracy());
        for (BDAbstractLocationListener listener : new ArrayList<>(listeners)) {
            listener.onReceiveLocation(bdLocation);
        }
    }
}
