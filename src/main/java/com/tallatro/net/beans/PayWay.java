/*
 * Plain holder for a payment method as three strings. Nothing here checks that name is one of the
 * listed codes or that url is set.
 */
package com.tallatro.net.beans;

/**
 * 支付方式：name 为 ZFB / WX / YL / OTH，way 为下单方式，url 为网页支付地址。
 */
public class PayWay {

    private String name;
    private String way;
    private String url;

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getWay() {
        return way;
    }

    public void setWay(String way) {
        this.way = way;
    }

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }
}
