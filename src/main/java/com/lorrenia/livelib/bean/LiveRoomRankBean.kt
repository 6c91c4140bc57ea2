package com.lorrenia.livelib.bean

import com.google.gson.annotations.SerializedName
import com.lorrenia.live.model.response.BaseResponse

/**
 * A host's rank: shown in the room when [isShow] is 1, as the text [rank]; asked for again every
 * [pollingInterval] seconds (0: the room's own interval).
 */
class LiveRoomRankBean : BaseResponse() {
    @SerializedName("is_show")
    var isShow: Int = 0

    @SerializedName("rank")
    var rank: String? = null

    @SerializedName("polling_interval")
    var pollingInterval: Int = 0
}
