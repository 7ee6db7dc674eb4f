// Stand-in for the Baidu map SDK: area in square metres of the polygon through the points, on a
// sphere of the Earth's mean radius (the line integral sum of (lng2 - lng1)(2 + sin lat1 + sin lat2)).
package com.baidu.mapapi.utils;

import com.baidu.mapapi.model.LatLng;

import java.util.List;

public class AreaUtil {

    public static double calculateArea(List<LatLng> points) {
        if (points.size() < 3) {
            return 0;
        }
        double sum = 0;
        for (int i = 0; i < points.size(); i++) {
            LatLng p1 = points.get(i);
            LatLng p2 = points.get((i + 1) % points.size());
            sum += Math.toRadians(p2.longitude - p1.longitude)
                    * (2 + Math.sin(Math.toRadians(p1.latitude)) + Math.sin(Math.toRadians(p2.latitude)));
        }
        return Math.abs(sum * DistanceUtil.EARTH_RADIUS * DistanceUtil.EARTH_RADIUS / 2);
    }
}
