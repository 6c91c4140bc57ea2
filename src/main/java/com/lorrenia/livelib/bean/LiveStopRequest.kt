package com.lorrenia.livelib.bean

import com.google.gson.annotations.SerializedName

/**
 * Ends a live.
 */
class LiveStopRequest(
    @SerializedName("live_id")
    @JvmField var liveId: Long
)
