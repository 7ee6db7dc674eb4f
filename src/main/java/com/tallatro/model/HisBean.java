package com.tallatro.model;

import java.io.Serializable;

/**
 * One mock location history entry, stored as JSON by HistoryActivity and shown by HisListAdapter.
 * address is the picked point as text; wsginfo is the WGS-84 point as text.
 */
public class HisBean implements Serializable {
    private String address;
    private String createtime;
    private String wsginfo;
    private int type;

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
}
