package com.lorrenia.livelib.bean

import com.google.gson.annotations.SerializedName
import com.lorrenia.live.model.response.BaseResponse
import com.lorrenia.quasato.live.model.StreamInfoModel

/**
 * The stream that the server creates for a live: where to publish, the streams it is published
 * on and whether viewers may call the host.
 */
class CreateStreamInfoResponse : BaseResponse() {
    @SerializedName("data")
    @JvmField
    var data: Data? = null

    class Data {
        @SerializedName("push_url")
        @JvmField
        var pushUrl: String? = null

        @SerializedName("stream_info")
        @JvmField
        var streamInfo: MutableList<StreamInfoModel>? = null

        @SerializedName("call_limit")
        @JvmField
        var callLimit: Int? = null
    }
}
