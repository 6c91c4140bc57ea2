package com.lorrenia.quasato.bean;

import com.google.gson.annotations.SerializedName;

/** The user's notification switches as the server holds them. */
public class NotificationSetBean {

    /** New covers of followed users. */
    @SerializedName("record")
    public boolean record;

    @SerializedName("live_notice")
    public boolean live_notice;

    @SerializedName("interactive")
    public boolean interactive;

    @SerializedName("boutique_push")
    public boolean boutique_push;

    @SerializedName("no_disturb_nightly")
    public boolean no_disturb_nightly;
}
