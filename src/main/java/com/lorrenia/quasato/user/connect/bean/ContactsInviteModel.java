/*
 * Invite entry for a phone contact, adding phone_number and external_name to the inherited
 * is_invite flag.
 */
package com.lorrenia.quasato.user.connect.bean;

import com.google.gson.annotations.SerializedName;

public class ContactsInviteModel extends InviteUserModel {

    @SerializedName("phone_number")
    public String phoneNumber;
    @SerializedName("external_name")
    public String externalName;

//    用于给头像染色
    public int avatarColorPosition = -1;
}
