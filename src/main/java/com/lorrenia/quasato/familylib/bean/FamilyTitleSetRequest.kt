package com.lorrenia.quasato.familylib.bean

import com.google.gson.annotations.SerializedName

data class FamilyTitleSetRequest(
    @SerializedName("family_id") val familyId: String?,
    @SerializedName("title_id") val titleId: String?
)
