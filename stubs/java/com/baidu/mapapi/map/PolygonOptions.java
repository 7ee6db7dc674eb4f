// Stand-in for the Baidu map SDK: a filled polygon overlay. The stand-in map draws nothing, so its
// points, fill and outline are accepted and not kept.
package com.baidu.mapapi.map;

import com.baidu.mapapi.model.LatLng;

import java.util.List;

public class PolygonOptions extends OverlayOptions {

    public PolygonOptions points(List<LatLng> points) {
        return this;
    }

    public PolygonOptions fillColor(int fillColor) {
        return this;
    }

    public PolygonOptions stroke(Stroke stroke) {
        return this;
    }
}
