package com.lorrenia.chatlib.bean.request

import com.google.gson.annotations.SerializedName

/** Gives the family members [userIds] the role [role]; role 0 removes them from the family. */
class FamilyMemberRole {
    @SerializedName("user_ids")
    var userIds: List<String>? = null

    @SerializedName("role")
    var role: Long = 0
}
