package com.lorrenia.quasato.ktv.bean.feed

import com.google.gson.annotations.SerializedName

/**
 * The top rooms of the party ranking.
 */
class PartyRankTopRoomBean {
    @SerializedName("room_data")
    var roomData: List<RoomData>? = null

    /** One ranked room: the room and its score. */
    class RoomData {
        @SerializedName("room_info")
        var roomInfo: PartyFeedRoomBean? = null

        @SerializedName("rank_score")
        var rankScore: Long = 0
    }
}
