// Stand-in for the Baidu map SDK: the coordinate system the app sets for its maps.
package com.baidu.mapapi;

public enum CoordType {
    GCJ02
}
