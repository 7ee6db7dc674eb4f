/*
 * Holder for one recommended app entry. logoLoc is an int, so the icon is a bundled resource id
 * rather than a downloaded image. package_name can be given to CommonUtils.checkAppInstalled to
 * test whether the app is already present.
 */
package com.tallatro.net.beans;

/**
 * 推荐应用：名称、简介、本地图标资源 id 和包名。
 */
public class AppsBean {

    private String app_path;
    private String name;
    private String desc;
    private int logoLoc;
    private String package_name;

    public String getApp_path() {
        return app_path;
    }

    public void setApp_path(String app_path) {
        this.app_path = app_path;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getDesc() {
        return desc;
    }

    public void setDesc(String desc) {
        this.desc = desc;
    }

    public int getLogoLoc() {
        return logoLoc;
    }

    public void setLogoLoc(int logoLoc) {
        this.logoLoc = logoLoc;
    }

    public String getPackage_name() {
        return package_name;
    }

    public void setPackage_name(String package_name) {
        this.package_name = package_name;
    }
}
