package com.lorrenia.quasato.share.model

import com.google.gson.annotations.SerializedName

/**
 * The ranking note that the share data carries for a recording just shared: a title and a message.
 */
class ShareRecordingRankModel {
    @SerializedName("title")
    var title: String? = null

    @SerializedName("content")
    var content: String? = null
}
