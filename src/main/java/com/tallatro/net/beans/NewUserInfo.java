/*
 * Plain serializable data holder with seven ints and four strings, each reached only through its
 * own getter and setter, with no validation, no defaults beyond Java's and no value derived from
 * another.
 */
package com.tallatro.net.beans;

import java.io.Serializable;

/**
 * Implementing Serializable lets an instance go into an Intent or Bundle extra or through Java
 * serialization; the fields are package-private, so code in the same package can bypass the
 * setters.
 */
public class NewUserInfo implements Serializable {

    int is_verhe; //是否修改头像
    int is_vermg;  //是否修改名称
    int is_verhof; //是否要收货地址
    String userno; //用户账号

    String avatar;//头像
    int can_use;//是否可以使用
    int is_trail;//是否试用版

    /**
     * The two day counts and expire_time are stored independently: no setter keeps them
     * consistent, and expire_time stays an unparsed string.
     */
    int used_days; //已使用天数
    int surplus_days;//剩余使用天数
    String expire_time;//过期日期

    String tips;//提示

    public int getIs_verhe() {
        return is_verhe;
    }

    public void setIs_verhe(int is_verhe) {
        this.is_verhe = is_verhe;
    }

    public int getIs_vermg() {
        return is_vermg;
    }

    public void setIs_vermg(int is_vermg) {
        this.is_vermg = is_vermg;
    }

    public int getIs_verhof() {
        return is_verhof;
    }

    public void setIs_verhof(int is_verhof) {
        this.is_verhof = is_verhof;
    }

    public String getUserno() {
        return userno;
    }

    public void setUserno(String userno) {
        this.userno = userno;
    }

    public String getAvatar() {
        return avatar;
    }

    public void setAvatar(String avatar) {
        this.avatar = avatar;
    }

    public int getCan_use() {
        return can_use;
    }

    public void setCan_use(int can_use) {
        this.can_use = can_use;
    }

    public int getIs_trail() {
        return is_trail;
    }

    public void setIs_trail(int is_trail) {
        this.is_trail = is_trail;
    }

    public int getUsed_days() {
        return used_days;
    }

    public void setUsed_days(int used_days) {
        this.used_days = used_days;
    }

    public int getSurplus_days() {
        return surplus_days;
    }

    public void setSurplus_days(int surplus_days) {
        this.surplus_days = surplus_days;
    }

    public String getExpire_time() {
        return expire_time;
    }

    public void setExpire_time(String expire_time) {
        this.expire_time = expire_time;
    }

    public String getTips() {
        return tips;
    }

    public void setTips(String tips) {
        this.tips = tips;
    }
}
