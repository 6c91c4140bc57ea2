package com.lorrenia.quasato.online.bean

import com.google.gson.annotations.SerializedName

/**
 * The body that opens a room task's reward box.
 */
class RoomTaskBoxRequestBean {
    @JvmField
    @SerializedName("task_id")
    var taskId: Int = 0

    @JvmField
    @SerializedName("level")
    var level: Int = 0

    @JvmField
    @SerializedName("reward_object")
    var rewardObject: Int = 0
}
