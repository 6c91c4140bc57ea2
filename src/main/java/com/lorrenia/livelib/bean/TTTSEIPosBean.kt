package com.lorrenia.livelib.bean

import com.google.gson.annotations.SerializedName

/** A member's place in a TTT call's picture: who, which slot, and whether it shows video. */
class TTTSEIPosBean {
    @SerializedName("id")
    var id: String? = null

    @SerializedName("slot_index")
    var slotIndex: Int = 0

    @SerializedName("video")
    var video: Boolean = false
}
