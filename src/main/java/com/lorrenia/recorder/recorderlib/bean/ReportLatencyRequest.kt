package com.lorrenia.recorder.recorderlib.bean

import com.google.gson.annotations.SerializedName

/**
 * The body of the latency report (ApiService.reportLatency): the latency that this device measured
 * for its audio set-up; the report is marked as sent by its adaptation type, sample rate, channel
 * count and stream type.
 */
data class ReportLatencyRequest(
        @SerializedName("device_id") val deviceId: String?,
        @SerializedName("user_id") val userId: String?,
        @SerializedName("samplerate") val curSamplerate: Int,
        @SerializedName("channel_count") val curChannelCount: Int,
        @SerializedName("stream_type") val curStreamType: Int,
        @SerializedName("latency") val latency: Int,
        @SerializedName("buffer_size") val bufferSize: Int,
        @SerializedName("special_adaptation_type") val specialAdaptationType: Int,
        @SerializedName("user_adjusted") val isUserAdjusted: Boolean
)
