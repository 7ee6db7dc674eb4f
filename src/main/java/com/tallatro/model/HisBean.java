package com.tallatro.model;

import java.io.Serializable;

/**
 * One mock location history entry, stored as JSON by HistoryActivity and shown by HisListAdapter.
 * latitude/longitude are the picked GCJ-02 point; wsginfo is the WGS-84 point as text.
 */
public class HisBean implements Serializable {
    private String address;
    private String createtime;
    private String wsginfo;
    private int type;
    private double latitude;
    private double longitude;

    public String getAddress() {
        return address;
    }

    public void setAddress(String address) {
        this.address = address;
    }

    public String getCreatetime() {
        return createtime;
    }

    public void setCreatetime(String createtime) {
        this.createtime = createtime;
    }

    public String getWsginfo() {
        return wsginfo;
    }

    public void setWsginfo(String wsginfo) {
        this.wsginfo = wsginfo;
    }

    public int getType() {
        return type;
    }

    public void setType(int type) {
        this.type = type;
    }

    public double getLatitude() {
        return latitude;
    }

    public void setLatitude(double latitude) {
        this.latitude = latitude;
    }

    public double getLongitude() {
        return longitude;
    }

    public void setLongitude(double longitude) {
        this.longitude = longitude;
    }
}
