package com.lorrenia.quasato.ktv.bean

import com.google.gson.annotations.SerializedName

/**
 * Who may sing in a room, in the order of the "who can sing" list (party_room_limit_whocansing).
 */
enum class SingRule {
    @SerializedName("0")
    ANYONE,

    @SerializedName("1")
    ADMINS
}
