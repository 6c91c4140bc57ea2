package com.lorrenia.quasato.share.model

import com.google.gson.annotations.SerializedName

/**
 * The server's answer to a reported share: whether the recording's counts changed.
 */
class ShareRecordingResultModel {
    @SerializedName("need_update")
    var needUpdate: Boolean? = null

    @SerializedName("recording_id")
    var recordingId: String? = null
}
