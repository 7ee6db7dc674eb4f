/*
 * Serializable holder for update information. code is an int version number that can be compared
 * with CommonUtils.getLocalVersionCode, which returns 0 when its package lookup fails, so any
 * positive code compares as newer.
 */
package com.tallatro.model;

import java.io.Serializable;

/**
 * 版本信息：版本号、下载地址、更新说明和浏览器更新地址。
 */
public class VersionBean implements Serializable {

    private int code;
    private String path;
    private String remark;
    private String urlupdate;

    public int getCode() {
        return code;
    }

    public void setCode(int code) {
        this.code = code;
    }

    public String getPath() {
        return path;
    }

    public void setPath(String path) {
        this.path = path;
    }

    public String getRemark() {
        return remark;
    }

    public void setRemark(String remark) {
        this.remark = remark;
    }

    public String getUrlupdate() {
        return urlupdate;
    }

    public void setUrlupdate(String urlupdate) {
        this.urlupdate = urlupdate;
    }
}
