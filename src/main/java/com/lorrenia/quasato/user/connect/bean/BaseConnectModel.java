package com.lorrenia.quasato.user.connect.bean;

import com.google.gson.annotations.SerializedName;

/**
 * What every social-account connect request sends: the account's access token. Each platform's
 * model adds its own fields.
 */
public class BaseConnectModel {

    @SerializedName("token")
    public String token;
}
