package com.lorrenia.quasato.user.connect.bean;

import com.google.gson.annotations.SerializedName;

/**
 * Connect payload for Instagram; it sends the Instagram account id as "instagram_id".
 */
public class InstagramConnectModel extends BaseConnectModel {

    @SerializedName("instagram_id")
    public String instagramId;
}
