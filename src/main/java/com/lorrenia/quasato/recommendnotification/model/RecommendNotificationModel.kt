package com.lorrenia.quasato.recommendnotification.model

import com.google.gson.annotations.SerializedName

/**
 * The item that the resident notification recommends: its id and kind, a title, a text and a
 * picture.
 */
class RecommendNotificationModel {
    @SerializedName("sm_id")
    var smId: String? = null

    @SerializedName("twitter_type")
    var twitterType: String? = null

    @SerializedName("title")
    var title: String? = null

    @SerializedName("content")
    var content: String? = null

    @SerializedName("pic")
    var pic: Pic? = null

    /** The picture: where it is. */
    class Pic {
        @SerializedName("url")
        var url: String? = null
    }
}
