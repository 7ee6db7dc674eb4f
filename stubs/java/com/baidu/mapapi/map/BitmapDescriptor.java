// Stand-in for the Baidu map SDK: an icon. The stand-in map draws nothing, so it keeps nothing.
package com.baidu.mapapi.map;

public class BitmapDescriptor {

    BitmapDescriptor() {
    }
}
