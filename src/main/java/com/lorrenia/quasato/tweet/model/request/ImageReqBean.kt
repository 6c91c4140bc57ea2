package com.lorrenia.quasato.tweet.model.request

import com.google.gson.annotations.SerializedName

/**
 * An uploaded image of a new tweet.
 */
class ImageReqBean(
        @SerializedName("width") val width: Int,
        @SerializedName("height") val height: Int,
        @SerializedName("content_type") val contentType: String?,
        @SerializedName("image_type") val imageType: Int,
        @SerializedName("url") val url: String?,
        @SerializedName("source") val source: String?
)
