package com.lorrenia.quasato.familylib.bean

import com.google.gson.annotations.SerializedName

/** A new album of the signed-in user's family. */
data class FamilyAlbumCreateBean(
        @SerializedName("name") val name: String,
        @SerializedName("description") val description: String?,
        @SerializedName("privacy") val privacy: String
)
