/*
 * Adds twitter_id, read as a long, and twitter_secret to the BaseConnectModel fields.
 */
package com.lorrenia.quasato.user.connect.bean;

import com.google.gson.annotations.SerializedName;

public class TwitterConnectModel extends BaseConnectModel {

    @SerializedName("twitter_id")
    public long twitterId;
    @SerializedName("twitter_secret")
    public String secret;
}
