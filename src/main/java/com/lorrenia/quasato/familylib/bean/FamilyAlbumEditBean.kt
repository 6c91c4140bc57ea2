package com.lorrenia.quasato.familylib.bean

import com.google.gson.annotations.SerializedName

/** An album's fields as edited: each says whether it changed, and its value. */
data class FamilyAlbumEditBean(
        @SerializedName("album_id") val albumId: Long,
        @SerializedName("name") val name: EditItem,
        @SerializedName("description") val description: EditItem,
        @SerializedName("privacy") val privacy: EditItem
) {
    data class EditItem(@SerializedName("changed") val changed: Boolean, @SerializedName("value") val value: String?)
}
