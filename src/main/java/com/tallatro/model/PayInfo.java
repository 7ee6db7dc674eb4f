/*
 * Mutable holder for one price option. The amount is kept as text, and select is a plain flag that
 * callers set; nothing in this class keeps the selection to a single option.
 */
package com.tallatro.model;

/**
 * 价格选项：id、金额、说明和是否选中。
 */
public class PayInfo {

    private int id;
    /**
     * A string, so any formatting of the amount is up to whoever fills it.
     */
    private String pay_money;
    private String tips;
    private boolean select;

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public String getPay_money() {
        return pay_money;
    }

    public void setPay_money(String pay_money) {
        this.pay_money = pay_money;
    }

    public String getTips() {
        return tips;
    }

    public void setTips(String tips) {
        this.tips = tips;
    }

    public boolean isSelect() {
        return select;
    }

    public void setSelect(boolean select) {
        this.select = select;
    }
}
