// Stand-in for the Baidu map SDK: a labelled place on the map (the stand-in map shows none).
package com.baidu.mapapi.map;

import com.baidu.mapapi.model.LatLng;

public class MapPoi {

    private final LatLng position;

    public MapPoi(String name, LatLng position) {
        this.position = position;
    }

    public LatLng getPosition() {
        return position;
    }
}
