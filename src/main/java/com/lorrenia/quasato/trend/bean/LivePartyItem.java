package com.lorrenia.quasato.trend.bean;

import com.google.gson.annotations.SerializedName;

/**
 * A live or party room recommended to the user: its kind (1 live, 0 party, 2 vocal), room, host
 * picture, label and link, and whether its row shows the loading ring now (set by the page that
 * turns the ring from room to room).
 */
public class LivePartyItem {
    @SerializedName("type")
    public Integer type;
    @SerializedName("room_id")
    public Long roomId;
    @SerializedName("profile_image")
    public String profileImage;
    @SerializedName("label_type")
    public int labelType;
    @SerializedName("url")
    public String url;

    public String stageName;

    public transient boolean isShowLoading;
}
