/*
 * Gson-mapped wrapper for the "room_list" array of feed rooms; null when the key is missing.
 */
package com.lorrenia.voicex.bean

import com.google.gson.annotations.SerializedName
import com.lorrenia.quasato.ktv.bean.feed.PartyFeedRoomBean

class CommonRoomFeedResponse {
    @SerializedName("room_list")
    @JvmField
    var roomList: List<PartyFeedRoomBean>? = null
}
