package com.lorrenia.quasato.bean;

import com.google.gson.annotations.SerializedName;

/** How the user tops up: rechargeType 1 is a direct recharge at url. */
public class RechargeChannel {

    @SerializedName("recharge_type")
    private int rechargeType;

    @SerializedName("url")
    private String url;

    public int getRechargeType() {
        return rechargeType;
    }

    public String getUrl() {
        return url;
    }
}
