package com.lorrenia.quasato.ktv.bean

import com.google.gson.annotations.SerializedName

/**
 * One block of the party lobby; container_type names what the block holds ("room_list" and the
 * others).
 */
class LobbyBean {
    @JvmField
    @SerializedName("container_type")
    var container_type: String? = null

    @JvmField
    @SerializedName("rooms")
    var rooms: List<RoomBean>? = null
}
