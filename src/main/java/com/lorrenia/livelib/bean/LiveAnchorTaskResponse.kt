/*
 * Gson reads "data" straight into a LiveAnchorTaskBean; it stays null when the JSON lacks it.
 */
package com.lorrenia.livelib.bean

import com.google.gson.annotations.SerializedName
import com.lorrenia.live.model.response.BaseResponse

/**
 * A host's tasks.
 */
class LiveAnchorTaskResponse : BaseResponse() {
    @SerializedName("data")
    var data: LiveAnchorTaskBean? = null
}
