package com.lorrenia.quasato.online.bean

import com.google.gson.annotations.SerializedName

/**
 * A room's red envelope: which one it is, when it shows and opens, and whether gifts and the
 * room's entry take part.
 */
class RpEnvelopConfigResponse {
    @JvmField
    @SerializedName("red_envelope_id")
    var red_envelope_id: Long = 0

    @JvmField
    @SerializedName("display_time")
    var display_time: Long = 0

    @JvmField
    @SerializedName("delay_time")
    var delay_time: Long = 0

    @JvmField
    @SerializedName("gift_enter")
    var gift_enter: Boolean = false

    @JvmField
    @SerializedName("room_enter")
    var room_enter: Boolean = false
}
