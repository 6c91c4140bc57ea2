package com.lorrenia.livelib.bean

import com.google.gson.annotations.SerializedName
import com.lorrenia.live.model.response.BaseResponse
import com.lorrenia.quasato.live.model.LiveModel

/**
 * The live hall's lives.
 */
class LiveDataBean : BaseResponse() {
    @SerializedName("data")
    @JvmField
    var data: LiveData? = null

    /** One page of a category's lives. */
    class LiveData {
        @SerializedName("lives")
        @JvmField
        var lives: MutableList<LiveModel>? = null
    }
}
