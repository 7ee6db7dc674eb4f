/*
 * Reports whether device location is available by checking the GPS and network providers of the
 * system LocationManager. hasGPSDevice guards the GPS check, so GPS is queried only on devices
 * that list a GPS provider. Either enabled provider makes the result true, and an exception from
 * either query counts as disabled.
 */
package com.tallatro.utils;

import android.content.Context;
import android.location.LocationManager;

import java.util.List;

public class LocationServiceEnabled {

    public static boolean hasGPSDevice(LocationManager locationManager) {
        if (locationManager == null)
            return false;
        final List<String> providers = locationManager.getAllProviders();
        if (providers == null)
            return false;
        return providers.contains(LocationManager.GPS_PROVIDER);
    }

    /**
     * Returns false when the system location service cannot be obtained, without querying any
     * provider.
     */
    public static boolean isLocationServiceEnabled(Context context) {
        final LocationManager locationManager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
        if (locationManager == null)
            return false;
        boolean isGPSProviderEnabled = false;
        if (hasGPSDevice(locationManager)) {
            try {
                isGPSProviderEnabled = locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER);
            } catch (Exception ex) {
            }
        }
        boolean isNetworkProviderEnabled = false;
        try {
            isNetworkProviderEnabled = locationManager.isProviderEnabled(LocationManager.NETWORK_PROVIDER);
        } catch (Exception ex) {
        }
        if (isGPSProviderEnabled || isNetworkProviderEnabled) {
            return true;
        }
        return false;
    }
}
