package com.lorrenia.livelib.bean

import com.google.gson.annotations.SerializedName

/**
 * The experience that the host's live just gained (the room's notice), added to the host's level.
 */
class LiveRoomIncrExpBean {
    @SerializedName("incr_exp")
    @JvmField
    var incrExp: Long = 0L
}
