/*
 * Holds share content that Gson fills from the JSON keys named in the annotations, including a
 * nested ShareRecordingRankModel.
 */
package com.lorrenia.quasato.share.model

import com.google.gson.annotations.SerializedName

/**
 * 分享数据model
 */
data class ShareDataModel(
        @SerializedName("content_bubble") var bubbleContent: String? = null,
        @SerializedName("content_open") var openContent: String? = null,
        @SerializedName("content_ranking_description") var rankDescription: String? = null,
        @SerializedName("url_img") var urlImage: String? = null,
        @SerializedName("action_url") var actionUrl: String? = null,
        @SerializedName("open") var isOpen: Boolean? = false,
        @SerializedName("content_recording_share") var shareRecordingRankModel: ShareRecordingRankModel? = null
) {
    /**
     * Returns true only when all five string fields are non-null and non-empty. isOpen and
     * shareRecordingRankModel are not checked, so the result can be true even when they are
     * missing.
     */
    fun isNotEmpty(): Boolean {
        return !bubbleContent.isNullOrEmpty()
                && !openContent.isNullOrEmpty()
                && !rankDescription.isNullOrEmpty()
                && !urlImage.isNullOrEmpty()
                && !actionUrl.isNullOrEmpty()
    }
}
