// Stand-in for the Baidu map SDK: the outline of a polygon (width and colour are accepted and not
// kept; the stand-in map draws nothing).
package com.baidu.mapapi.map;

public class Stroke {

    public Stroke(int strokeWidth, int color) {
    }
}
