package com.lorrenia.quasato.familylib.bean

import com.google.gson.annotations.SerializedName

/** Gives the member [userId] the role [role]; role 0 removes the member from the family. */
data class FamilyMemberRole(
    @SerializedName("user_id") val userId: String?,
    @SerializedName("role") val role: Long
)
