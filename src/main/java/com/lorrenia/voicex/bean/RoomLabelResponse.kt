/*
 * Gson-mapped list of room labels under "room_label", plus a CACHE_KEY string constant.
 */
package com.lorrenia.voicex.bean

import com.google.gson.annotations.SerializedName

class RoomLabelResponse {
    @SerializedName("room_label")
    @JvmField
    var roomLabels: MutableList<RoomLabelBean>? = null

    companion object {
        const val CACHE_KEY = "room_label_response"
    }
}
