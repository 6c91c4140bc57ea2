package com.lorrenia.recorder.recorderlib.bean

import com.google.gson.annotations.SerializedName

/**
 * The body of a distortion report (ApiService.reportDistortion, sent by SMDistortionService): the
 * mode that the device started in, the mode that the user found clear (-1: none) and each mode's
 * best take.
 */
class DistortionRequestBean(
        @SerializedName("original_mode") val originalMode: Int,
        @SerializedName("not_distortion_mode") val notDistortionMode: Int,
        @SerializedName("results") val results: List<Result>
) {
    class Result(
            @SerializedName("mode") val mode: Int,
            @SerializedName("quality") val quality: Int,
            @SerializedName("start_time_ms") val startTimeMs: Long
    )
}
