/*
 * Holder for one address search hit. It is Serializable, so it can be placed in an Intent or
 * Bundle as an extra.
 */
package com.tallatro.model;

import java.io.Serializable;

/**
 * 地址搜索结果的一项：名称、地址和经纬度。
 */
public class SearchItemZk implements Serializable {

    private String name;
    private String address;
    /**
     * Latitude and longitude are doubles; without a setter call both stay 0.0, which is still a
     * valid coordinate rather than a missing one.
     */
    private double lat;
    private double lng;

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getAddress() {
        return address;
    }

    public void setAddress(String address) {
        this.address = address;
    }

    public double getLat() {
        return lat;
    }

    public void setLat(double lat) {
        this.lat = lat;
    }

    public double getLng() {
        return lng;
    }

    public void setLng(double lng) {
        this.lng = lng;
    }
}
