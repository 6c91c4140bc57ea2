package com.lorrenia.quasato.general.bean;

import com.google.gson.annotations.SerializedName;

/**
 * The banner on an artist's song list: its text, button and link.
 */
public class ArtistSingerBannerBean {

    @SerializedName("desc")
    public String desc;

    @SerializedName("btn")
    public String btn;

    @SerializedName("url")
    public String url;

    public String getDesc() {
        return desc;
    }

    public String getBtn() {
        return btn;
    }

    public String getUrl() {
        return url;
    }
}
