// Stand-in for the Baidu map SDK: the common type of everything BaiduMap.addOverlay takes.
package com.baidu.mapapi.map;

public abstract class OverlayOptions {
}
