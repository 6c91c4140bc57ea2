package com.lorrenia.live.model;

import com.google.gson.annotations.SerializedName;

/**
 * A lucky box of the gift panel's box tab: what it costs and how it looks.
 */
public class GiftBoxInfo {
    @SerializedName("box_id")
    public int box_id;
    @SerializedName("name")
    public String name;
    @SerializedName("icon")
    public String icon;
    @SerializedName("gold")
    public int gold;
}
