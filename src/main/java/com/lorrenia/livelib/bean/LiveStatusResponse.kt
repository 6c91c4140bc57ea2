package com.lorrenia.livelib.bean

import com.google.gson.annotations.SerializedName
import com.lorrenia.live.model.response.BaseResponse

/**
 * Whether a live still runs: its status (1 live; -4 banned; any other: ended).
 */
class LiveStatusResponse : BaseResponse() {
    @SerializedName("data")
    @JvmField
    var data: Data = Data()

    class Data {
        @SerializedName("status")
        @JvmField
        var status: Int = 0
    }
}
