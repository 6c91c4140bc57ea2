/*
 * Adds a service_code JSON value, stored in serviceAuthCode, to BaseConnectModel.
 */
package com.lorrenia.quasato.user.connect.bean;

import com.google.gson.annotations.SerializedName;

public class GoogleConnectModel extends BaseConnectModel {

    @SerializedName("service_code")
    public String serviceAuthCode;
}
