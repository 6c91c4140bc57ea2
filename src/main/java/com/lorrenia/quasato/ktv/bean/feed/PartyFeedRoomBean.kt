package com.lorrenia.quasato.ktv.bean.feed

import com.google.gson.annotations.SerializedName
import com.lorrenia.quasato.ktv.bean.GatewayBean
import com.lorrenia.quasato.ktv.bean.RoomBean
import com.lorrenia.quasato.ktv.bean.StreamInfoBean

/**
 * One room of the party feed.
 */
open class PartyFeedRoomBean : BasePartyFeedBean() {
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

    @JvmField
    @SerializedName("level")
    var level: Int = 0

    @JvmField
    @SerializedName("level_image_url")
    var levelImageUrl: String? = null

    @JvmField
    @SerializedName("border_image_url")
    var borderImageUrl: String? = null

    /** The singers queued in the room. */
    @JvmField
    @SerializedName("queue_count")
    var queueCount: Int = 0

    /** The room takes a password. */
    @JvmField
    @SerializedName("room_lock")
    var roomLock: Boolean = false

    /** The room's flag: its text and its image (mirrored for right-to-left layouts). */
    @JvmField
    @SerializedName("label")
    var label: String? = null

    @JvmField
    @SerializedName("label_img")
    var labelImg: String? = null

    @JvmField
    @SerializedName("label_img_mirror")
    var labelImgMirror: String? = null

    @JvmField
    @SerializedName("is_playing_turntable")
    var isPlayingTurntable: Boolean = false

    @JvmField
    @SerializedName("turntable_icon")
    var turntableIcon: String? = null

    /** The room's place in the server's list. */
    @JvmField
    @SerializedName("index")
    var index: Int = 0

    /** The page that the room came on and its place in that page; set locally. */
    @JvmField
    @Transient
    var pageNumber: Int = 0

    @JvmField
    @Transient
    var indexInPage: Int = 0

    /** The room's voice streams, its gateway (address and group) and its mode, as a room page opens it. */
    @JvmField
    @SerializedName("streams")
    var streams: MutableList<StreamInfoBean>? = null

    @JvmField
    @SerializedName("gateway")
    var gateway: GatewayBean? = null

    @JvmField
    @SerializedName("group")
    var group: Int = 0

    @JvmField
    @SerializedName("room_mode")
    var roomMode: Int = 0

    /** The room as a room page opens it. */
    fun toRoomBean(): RoomBean {
        val room = RoomBean()
        room.id = roomId
        room.name = roomName
        room.coverImage = coverImageUrl
        room.levelImage = levelImageUrl
        room.onlineCount = onlinePeopleCount
        room.streams = streams
        room.gateway = gateway
        room.group = group
        room.roomMode = roomMode
        return room
    }
}
