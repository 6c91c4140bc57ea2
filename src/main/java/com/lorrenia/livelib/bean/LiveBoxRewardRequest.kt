package com.lorrenia.livelib.bean

import com.google.gson.annotations.SerializedName

/**
 * Opens a host's task box: the live's and the chest's (the member count that completed it).
 */
class LiveBoxRewardRequest(
    @SerializedName("live_id") val liveId: Long,
    @SerializedName("level") val level: Int
)
