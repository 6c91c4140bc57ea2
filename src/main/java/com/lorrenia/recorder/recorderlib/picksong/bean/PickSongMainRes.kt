/*
 * Gson model of a response whose "tabs" field lists tab entries.
 */
package com.lorrenia.recorder.recorderlib.picksong.bean

import com.google.gson.annotations.SerializedName

data class PickSongMainRes(
    @SerializedName("tabs")
    val tabs: List<PickSongTabBean>,
)
