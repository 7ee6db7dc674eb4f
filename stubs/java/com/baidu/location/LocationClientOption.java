// Stand-in for the Baidu location SDK: what LocationClient is asked for. The stand-in does no
// geocoding, so the address and description flags are accepted and not kept.
package com.baidu.location;

public class LocationClientOption {

    boolean openGps;
    int scanSpan;
    String coorType = "gcj02";

    public void setOpenGps(boolean openGps) {
        this.openGps = openGps;
    }

    public void setScanSpan(int scanSpan) {
        this.scanSpan = scanSpan;
    }

    public void setCoorType(String coorType) {
        this.coorType = coorType;
    }

    public void setIsNeedAddress(boolean isNeedAddress) {
    }

    public void setIsNeedLocationDescribe(boolean isNeedLocationDescribe) {
    }
}
