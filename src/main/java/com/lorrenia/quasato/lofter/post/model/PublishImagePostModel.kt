package com.lorrenia.quasato.lofter.post.model

import com.google.gson.annotations.SerializedName

/**
 * A picture post as sent: its type, the picture (base64) and its mime type, the text, the
 * picture's size, and where it was taken.
 */
class PublishImagePostModel(
    @SerializedName("type") val type: String?,
    @SerializedName("image") val image: String,
    @SerializedName("mime_type") val mimeType: String,
    @SerializedName("description") val description: String?,
    @SerializedName("width") val width: Int,
    @SerializedName("height") val height: Int,
    @SerializedName("latitude") val latitude: Double?,
    @SerializedName("longitude") val longitude: Double?
)
