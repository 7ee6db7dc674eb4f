/*
 * Plain holder for an int event type and a device id string, with getters and setters and no
 * checks.
 */
package com.tallatro.model;

/**
 * EventBus 事件：type 区分用途，oaid 为设备号。
 */
public class EventModel {

    private int type;
    private String oaid;

    public int getType() {
        return type;
    }

    public void setType(int type) {
        this.type = type;
    }

    public String getOaid() {
        return oaid;
    }

    public void setOaid(String oaid) {
        this.oaid = oaid;
    }
}
