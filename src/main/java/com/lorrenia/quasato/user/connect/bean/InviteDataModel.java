/*
 * Generic page of invitees; bounding T by InviteUserModel gives every entry the is_invite flag,
 * alongside the callback and total values.
 */
package com.lorrenia.quasato.user.connect.bean;

import com.google.gson.annotations.SerializedName;

import java.util.List;

public class InviteDataModel<T extends InviteUserModel> {

    @SerializedName("user_list")
    public List<T> inviteUserList;
    @SerializedName("callback")
    public String loadMoreLink;
    @SerializedName("total")
    public int totalInviteNum;
}
