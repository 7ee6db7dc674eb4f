/*
 * Holder with one string id, with only a getter and a setter.
 */
package com.tallatro.net.beans;

/**
 * 反馈列表中的一条，删除时只用到它的 id。
 */
public class FeadbackBean {

    private String id;

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }
}
