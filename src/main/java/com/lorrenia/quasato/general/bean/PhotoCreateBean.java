package com.lorrenia.quasato.general.bean;

import com.google.gson.annotations.SerializedName;

/**
 * The server's answer to a new album photo: its id and address.
 */
public class PhotoCreateBean {

    @SerializedName("photo_id")
    public long photoId;

    @SerializedName("url")
    public String url;
}
