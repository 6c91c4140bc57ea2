package com.lorrenia.quasato.bean;

import com.google.gson.annotations.SerializedName;
import com.lorrenia.quasato.user.model.UserModel;

/**
 * The server's answer to a purchase (subscription) sync: when the subscription ends (seconds, as
 * text) and the user as it now stands.
 */
public class PurchaseBean {

    @SerializedName("subscription_expiration_date")
    public String subscription_expiration_date = "0";

    @SerializedName("user")
    public UserModel user;
}
