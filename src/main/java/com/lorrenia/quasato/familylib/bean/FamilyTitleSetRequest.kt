package com.lorrenia.quasato.familylib.bean

import com.google.gson.annotations.SerializedName

/** Gives the member [userId] (the signed-in user when null) the family's title [titleId]. */
data class FamilyTitleSetRequest(
    @SerializedName("family_id") val familyId: String?,
    @SerializedName("title_id") val titleId: Int?,
    @SerializedName("user_id") val userId: String? = null
)
