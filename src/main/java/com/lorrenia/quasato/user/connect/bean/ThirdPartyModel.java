/*
 * One linked account: its app_name, which ConnectTypes.findPlatformByAppName can map to a
 * platform, plus external_name and status.
 */
package com.lorrenia.quasato.user.connect.bean;

import com.google.gson.annotations.SerializedName;

public class ThirdPartyModel {
    @SerializedName("app_name")
    public String appName;
    @SerializedName("external_name")
    public String externalName;
    @SerializedName("status")
    public int accountStatus;
}
