// Stand-in for the Baidu map SDK: how the "my location" layer is shown. The stand-in map draws no
// such layer, so the settings are accepted and not kept.
package com.baidu.mapapi.map;

public class MyLocationConfiguration {

    public enum LocationMode {
        NORMAL, FOLLOWING
    }

    public MyLocationConfiguration(LocationMode locationMode, boolean enableDirection, BitmapDescriptor customMarker) {
    }
}
