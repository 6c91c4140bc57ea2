package com.lorrenia.quasato.tweet.model.request

import com.google.gson.annotations.SerializedName

/**
 * Body of a new tweet: text, place, language, who may see and comment on it, its media, and the
 * promotion it takes part in.
 */
class PostTweetReqBean(
        @SerializedName("text") val text: String?,
        @SerializedName("lat") val lat: Float?,
        @SerializedName("lng") val lng: Float?,
        @SerializedName("place") val place: String?,
        @SerializedName("lang") val lang: String?,
        @SerializedName("allow_comment") val allowComment: Int,
        @SerializedName("is_public") val isPublic: Int,
        @SerializedName("images") val images: List<ImageReqBean>?,
        @SerializedName("videos") val videos: List<VideoReqBean>?,
        @SerializedName("promote_id") val promoteId: String?
)
