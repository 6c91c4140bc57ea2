package com.lorrenia.quasato.ktv.bean.feed

import com.google.gson.annotations.SerializedName

/**
 * One room of the party feed.
 */
class PartyFeedRoomBean {
    @JvmField
    @SerializedName("room_id")
    var roomId: Long = 0

    @JvmField
    @SerializedName("room_name")
    var roomName: String? = null

    @JvmField
    @SerializedName("cover_image_url")
    var coverImageUrl: String? = null

    @JvmField
    @SerializedName("online_people_count")
    var onlinePeopleCount: Int = 0

    /** The position in the feed list; set locally. */
    @JvmField
    @Transient
    var posInList: Int = 0
}
