package com.lorrenia.livelib.bean

import com.google.gson.annotations.SerializedName

/**
 * The stream that the host publishes, sent once the engine has created it.
 */
class LiveStreamInfoRequest(
    @SerializedName("live_id")
    @JvmField var liveId: Long,
    @SerializedName("rtc_type")
    @JvmField var rtcType: String,
    @SerializedName("stream_type")
    @JvmField var streamType: String,
    @SerializedName("info")
    @JvmField var info: String,
    @SerializedName("is_notice")
    @JvmField var isNotice: Int
)
