/*
 * Single-field holder for the poi text, with only a getter and a setter.
 */
package com.tallatro.model;

/**
 * 逆地理编码结果中的 addressComponent，只用到 poi。
 */
public class ReverseGeocodeBean {

    private String poi;

    public String getPoi() {
        return poi;
    }

    public void setPoi(String poi) {
        this.poi = poi;
    }
}
