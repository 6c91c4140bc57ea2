package com.lorrenia.livelib.bean

import com.google.gson.annotations.SerializedName
import com.lorrenia.live.model.response.BaseResponse

/**
 * The punishments that a PK's winner may choose.
 */
class LivePkPunishPropsResponse : BaseResponse() {
    @SerializedName("data")
    var data: LivePkPunishPropsBean? = null
}
