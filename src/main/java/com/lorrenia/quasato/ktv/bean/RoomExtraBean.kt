package com.lorrenia.quasato.ktv.bean

import com.google.gson.annotations.SerializedName

/**
 * A room as its page loads it: the room itself and what the current user may do in it.
 */
class RoomExtraBean {
    @JvmField
    @SerializedName("room")
    var room: RoomBean? = null

    @JvmField
    @SerializedName("can_edit_basic")
    var canEditBasic: Boolean = false

    @JvmField
    @SerializedName("can_edit_rule")
    var canEditRule: Boolean = false

    @JvmField
    @SerializedName("can_chorus")
    var canChorus: Boolean = false
}
