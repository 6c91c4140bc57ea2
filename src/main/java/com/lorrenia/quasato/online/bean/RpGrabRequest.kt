package com.lorrenia.quasato.online.bean

import com.google.gson.annotations.SerializedName

/**
 * The user grabs a share of a red packet: which packet, in which room, and the room's kind (1 a
 * live room, 2 a party room).
 */
class RpGrabRequest(
    @JvmField
    @SerializedName("red_envelope_id")
    var red_envelope_id: Long,

    @JvmField
    @SerializedName("room_id")
    var room_id: String?,

    @JvmField
    @SerializedName("type")
    var type: Int
)
