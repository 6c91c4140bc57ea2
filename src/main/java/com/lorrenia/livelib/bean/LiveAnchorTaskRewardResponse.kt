package com.lorrenia.livelib.bean

import com.google.gson.annotations.SerializedName
import com.lorrenia.live.model.response.BaseResponse

/**
 * The reward of a host's task box.
 */
class LiveAnchorTaskRewardResponse : BaseResponse() {
    @SerializedName("data")
    var data: LiveAnchorTaskRewardBean? = null
}
