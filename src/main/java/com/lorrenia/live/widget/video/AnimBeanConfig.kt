/*
 * Holds a Gson-mapped animation config: a path plus a sender-visibility flag.
 */
package com.lorrenia.live.widget.video

import com.google.gson.annotations.SerializedName

data class AnimBeanConfig(
    @SerializedName("path")
    val path: String? = null,

    @SerializedName("showSender")
    val showSender: Boolean = false
)
