/*
 * Holder for one search history entry. createtime stays a string, so it must be parsed before
 * times can be sorted or compared.
 */
package com.tallatro.model;

/**
 * 搜索历史：关键字和时间（秒级时间戳字符串）。
 */
public class SearchHisBean {

    private String searchkey;
    private String createtime;

    public String getSearchkey() {
        return searchkey;
    }

    public void setSearchkey(String searchkey) {
        this.searchkey = searchkey;
    }

    public String getCreatetime() {
        return createtime;
    }

    public void setCreatetime(String createtime) {
        this.createtime = createtime;
    }
}
