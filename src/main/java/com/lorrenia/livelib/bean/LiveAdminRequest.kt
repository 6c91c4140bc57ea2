package com.lorrenia.livelib.bean

import com.google.gson.annotations.SerializedName

/**
 * Makes a user an admin of a live room, or no longer one.
 */
class LiveAdminRequest(
    @SerializedName("room_id")
    @JvmField var roomId: Long,
    @SerializedName("user_id")
    @JvmField var userId: Long
)
