/*
 * Adds a user_id JSON field to the BaseConnectModel fields for Facebook.
 */
package com.lorrenia.quasato.user.connect.bean;

import com.google.gson.annotations.SerializedName;

public class FacebookConnectModel extends BaseConnectModel {

    @SerializedName("user_id")
    public String userId;
}
