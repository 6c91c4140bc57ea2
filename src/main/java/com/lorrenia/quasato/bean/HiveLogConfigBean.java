package com.lorrenia.quasato.bean;

import com.google.gson.annotations.SerializedName;

/** One log kind (type, page, object) that the server marks as not to be tracked. */
public class HiveLogConfigBean {

    @SerializedName("type")
    public String type;

    @SerializedName("page")
    public String page;

    @SerializedName("obj")
    public String obj;
}
