// Stand-in for the Baidu map SDK: a district's boundary rings.
package com.baidu.mapapi.search.district;

import com.baidu.mapapi.model.LatLng;
import com.baidu.mapapi.search.core.SearchResult;

import java.util.ArrayList;
import java.util.List;

public class DistrictResult extends SearchResult {

    private final List<List<LatLng>> polylines = new ArrayList<>();

    public List<List<LatLng>> getPolylines() {
        return polylines;
    }
}
