package com.lorrenia.quasato.online.bean

import com.google.gson.annotations.SerializedName

/**
 * A red packet that the user sends into a room: which packet, in which room and of which kind (1 a
 * live room, 2 a party room), to whom, and whether the room shows it on its danmaku layer.
 */
class RpSendRequest(
    @JvmField
    @SerializedName("red_envelope_id")
    var red_envelope_id: Long,

    @JvmField
    @SerializedName("room_id")
    var room_id: String?,

    @JvmField
    @SerializedName("type")
    var type: Int,

    @JvmField
    @SerializedName("to_uid")
    var to_uid: Long,

    @JvmField
    @SerializedName("barrage")
    var barrage: Boolean
)
