/*
 * Base for invite entries, holding only the is_invite flag from JSON.
 */
package com.lorrenia.quasato.user.connect.bean;

import com.google.gson.annotations.SerializedName;

public class InviteUserModel {
    @SerializedName("is_invite")
    public boolean isInvite;
}
