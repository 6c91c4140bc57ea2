package com.lorrenia.quasato.trend.bean;

import com.google.gson.annotations.SerializedName;

/** A card that asks the user to connect an account or turn something on. */
public class TrendConnect {
    @SerializedName("type")
    public String type;
    @SerializedName("title")
    public String title;
    @SerializedName("desc")
    public String desc;
    @SerializedName("button_title")
    public String buttonTitle;
    @SerializedName("icon")
    public String icon;
    @SerializedName("cover")
    public String cover;
    @SerializedName("cover_mirror")
    public String coverMirror;
    @SerializedName("deeplink")
    public String deeplink;
    @SerializedName("show_num")
    public int showNum;
}
