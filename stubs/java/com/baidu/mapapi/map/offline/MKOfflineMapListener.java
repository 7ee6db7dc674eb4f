// Stand-in for the Baidu map SDK: told when an offline map's state changes.
package com.baidu.mapapi.map.offline;

public interface MKOfflineMapListener {
    void onGetOfflineMapState(int type, int state);
}
