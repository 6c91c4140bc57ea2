package com.lorrenia.livelib.bean

import com.google.gson.annotations.SerializedName

/**
 * The users whose PK segments are asked for.
 */
class LivePkSegmentRequest(
    @SerializedName("user_ids")
    @JvmField var userIds: MutableList<Long>
)
