package com.lorrenia.livelib.bean

import com.google.gson.annotations.SerializedName
import com.lorrenia.live.model.response.BaseResponse
import com.lorrenia.quasato.live.model.LiveModel

/**
 * A live room: the live that a host runs now (none when the host is not live).
 */
class LiveRoomBean : BaseResponse() {
    @SerializedName("data")
    @JvmField
    var data: LiveModel? = null
}
