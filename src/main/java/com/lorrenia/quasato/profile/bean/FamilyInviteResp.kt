package com.lorrenia.quasato.profile.bean

import com.google.gson.annotations.SerializedName

/**
 * The answer to a family invitation: whether it was sent.
 */
class FamilyInviteResp {
    @SerializedName("success")
    var success: Boolean = false
}
