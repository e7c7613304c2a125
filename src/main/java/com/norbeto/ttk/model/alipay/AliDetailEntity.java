/*
 * Holds one row of the trade list as five strings: creation time, deal type, cost type, account
 * and description. There is only the default constructor, so every field starts null and is filled
 * through its setter; nothing is parsed, so the time stays as text.
 */
package com.norbeto.ttk.model.alipay;

/**
 * A line of the wallet's trade list.
 */
public class AliDetailEntity {
    private String createTime;
    private String dealType;
    private String costType;
    private String account;
    private String desc;

    public String getCreateTime() {
        return createTime;
    }

    public void setCreateTime(String createTime) {
        this.createTime = createTime;
    }

    public String getDealType() {
        return dealType;
    }

    public void setDealType(String dealType) {
        this.dealType = dealType;
    }

    public String getCostType() {
        return costType;
    }

    public void setCostType(String costType) {
        this.costType = costType;
    }

    public String getAccount() {
        return account;
    }

    public void setAccount(String account) {
        this.account = account;
    }

    public String getDesc() {
        return desc;
    }

    public void setDesc(String desc) {
        this.desc = desc;
    }
}
