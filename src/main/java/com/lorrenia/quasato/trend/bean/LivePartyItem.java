package com.lorrenia.quasato.trend.bean;

import com.google.gson.annotations.SerializedName;

/** A live or party room recommended to the user: its kind, host picture, label and link. */
public class LivePartyItem {
    @SerializedName("type")
    public String type;
    @SerializedName("room_id")
    public String roomId;
    @SerializedName("profile_image")
    public String profileImage;
    @SerializedName("label_type")
    public int labelType;
    @SerializedName("url")
    public String url;
}
