package com.lorrenia.quasato.tweet.model.request

import com.google.gson.annotations.SerializedName

/**
 * Body of a repost of [repostId] (whose first original is [originRepostId]), with the reposter's
 * text; [isComment] 1 also posts the text as a comment.
 */
class RepostTweetReqBean(
        @SerializedName("text") val text: String?,
        @SerializedName("lat") val lat: Float?,
        @SerializedName("lng") val lng: Float?,
        @SerializedName("place") val place: String?,
        @SerializedName("allow_comment") val allowComment: Int,
        @SerializedName("is_public") val isPublic: Int,
        @SerializedName("repost_id") val repostId: String?,
        @SerializedName("origin_repost_id") val originRepostId: String?,
        @SerializedName("is_comment") val isComment: Int,
        @SerializedName("source") val source: Int
)
