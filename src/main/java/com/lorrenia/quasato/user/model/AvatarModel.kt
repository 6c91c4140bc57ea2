package com.lorrenia.quasato.user.model

import com.google.gson.annotations.SerializedName

/** Body of an avatar upload: the image (base64), its MIME type and what it is for. */
class AvatarModel(
        @SerializedName("image") val image: String?,
        @SerializedName("content_type") val contentType: String,
        @SerializedName("type") val type: String)
