package com.lorrenia.livelib.bean

import com.google.gson.annotations.SerializedName
import com.lorrenia.live.model.response.BaseResponse

/**
 * The entries of the live room's drawer.
 */
class LiveDrawerListResponse : BaseResponse() {
    @SerializedName("data")
    @JvmField
    var data: MutableList<LiveDrawerItemBean>? = null
}
