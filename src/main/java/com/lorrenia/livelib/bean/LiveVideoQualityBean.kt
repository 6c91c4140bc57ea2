package com.lorrenia.livelib.bean

import com.google.gson.annotations.SerializedName

/**
 * A live's video quality as the host's stream measures it: the host, the averages of the last
 * window (fps, bitrate, delay), the picture size, the network, the stream type, the configured
 * fps and whether the live is in HD.
 */
class LiveVideoQualityBean(
    @SerializedName("user_id") @JvmField var userId: String?,
    @SerializedName("fps") @JvmField var fps: Int,
    @SerializedName("bitrate") @JvmField var bitrate: Int,
    @SerializedName("delay") @JvmField var delayMs: Int,
    @SerializedName("height") @JvmField var height: Int,
    @SerializedName("width") @JvmField var width: Int,
    @SerializedName("network") @JvmField var network: String?,
    @SerializedName("stream_type") @JvmField var streamType: String?,
    @SerializedName("config_fps") @JvmField var configFps: Int,
    @SerializedName("hd") @JvmField var hd: Int
)
