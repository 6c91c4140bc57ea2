/*
 * Gson fills live from the "live" key, leaving it null when absent.
 */
package com.lorrenia.livelib.bean

import com.google.gson.annotations.SerializedName
import com.lorrenia.quasato.live.model.LiveModel

/**
 * A prepared live.
 */
class LiveModelResponse {
    @SerializedName("live")
    @JvmField
    var live: LiveModel? = null
}
