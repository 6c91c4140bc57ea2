package com.lorrenia.livelib.bean

import com.google.gson.annotations.SerializedName

/**
 * Which of some lives no longer run: their ids.
 */
class MultiLiveIdRep {
    @SerializedName("data")
    @JvmField
    var data: List<String>? = null
}
