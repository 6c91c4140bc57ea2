/*
 * Invite entry carrying external_name and email on top of the inherited is_invite flag.
 */
package com.lorrenia.quasato.user.connect.bean;

import com.google.gson.annotations.SerializedName;

public class GoogleInviteModel extends InviteUserModel {

    @SerializedName("external_name")
    public String externalName;
    @SerializedName("email")
    public String emailAddress;

//    用于给头像染色
    public int avatarColorPosition = -1;
}
