/*
 * Invite entry whose name and avatar come from the external_name and portrait keys.
 */
package com.lorrenia.quasato.user.connect.bean;

import com.google.gson.annotations.SerializedName;

public class TwitterInviteModel extends InviteUserModel {

    @SerializedName("external_name")
    public String twitterName;
    @SerializedName("portrait")
    public String twitterAvatar;
}
