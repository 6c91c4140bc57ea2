package com.lorrenia.quasato.ktv.bean

import com.google.gson.annotations.SerializedName

/**
 * Who may enter a room. The order is that of the "who can join" lists (party_room_limit_whocanjoin,
 * and with the family's row last, party_room_limit_whocanjoin_with_family): a picked row is an ordinal.
 */
enum class JoinRule {
    @SerializedName("0")
    ANYONE,

    @SerializedName("1")
    INVITED,

    @SerializedName("2")
    FAMILY
}
