/*
 * One room in a ranking list, read from JSON; gold stays a string as received.
 */
package com.lorrenia.quasato.ktv.bean

import com.google.gson.annotations.SerializedName

class RankRoomBean {
    @SerializedName("room_id")
    var roomId: Long = 0L

    @SerializedName("room_name")
    var roomName: String? = null

    @SerializedName("cover_img")
    var cover: String? = null

    @SerializedName("gold")
    var gold: String? = null

    @SerializedName("room_status")
    var roomStatus: Boolean = false

    /**
     * The empty constructor serves Gson; the other builds an entry directly in code.
     */
    constructor()

    constructor(roomId: Long, roomName: String?, cover: String?, gold: String?, roomStatus: Boolean) {
        this.roomId = roomId
        this.roomName = roomName
        this.cover = cover
        this.gold = gold
        this.roomStatus = roomStatus
    }

}
