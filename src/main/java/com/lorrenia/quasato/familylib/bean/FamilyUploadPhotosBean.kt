package com.lorrenia.quasato.familylib.bean

import com.google.gson.annotations.SerializedName

/** Photos uploaded to an album (the addresses that the upload gave them). */
data class FamilyUploadPhotosBean(
        @SerializedName("album_id") val albumId: Long?,
        @SerializedName("urls") val urls: List<String>
)
