package com.lorrenia.quasato.bean;

import com.google.gson.annotations.SerializedName;

/** What a web activity (event page) shares: title, cover, address, text and hashtag. */
public class WebActivityBean {

    @SerializedName("shared_title")
    public String sharedTitle;

    @SerializedName("shared_cover")
    public String sharedCover;

    @SerializedName("shared_url")
    public String sharedUrl;

    @SerializedName("shared_desc")
    public String sharedDesc;

    @SerializedName("slogan")
    public String slogan;
}
