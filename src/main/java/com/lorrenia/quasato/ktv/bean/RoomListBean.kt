package com.lorrenia.quasato.ktv.bean

import com.google.gson.annotations.SerializedName

/**
 * One page of rooms; callback is the link to the next page, empty on the last one.
 */
class RoomListBean {
    @JvmField
    @SerializedName("rooms")
    var rooms: List<RoomBean>? = null

    @JvmField
    @SerializedName("callback")
    var callback: String? = null
}
