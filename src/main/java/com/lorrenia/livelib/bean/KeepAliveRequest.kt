package com.lorrenia.livelib.bean

import com.google.gson.annotations.SerializedName

/**
 * The host's heartbeat for a running live.
 */
class KeepAliveRequest(
    @SerializedName("live_id")
    @JvmField var liveId: Long
)
