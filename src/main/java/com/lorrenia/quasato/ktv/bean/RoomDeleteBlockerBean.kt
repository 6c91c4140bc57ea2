package com.lorrenia.quasato.ktv.bean

import com.google.gson.annotations.SerializedName

/**
 * The body of a request that takes a user off a room's block list.
 */
class RoomDeleteBlockerBean(
    @SerializedName("room_id")
    val roomId: Long,
    @SerializedName("user_id")
    val userId: String?
)
