/*
 * One user in a ranking list, read from JSON, with a conversion into the room user model.
 */
package com.lorrenia.quasato.ktv.bean

import com.google.gson.annotations.SerializedName

class RankUserBean {
    @SerializedName("uid")
    var uid: Long = 0L

    @SerializedName("room_id")
    var roomId: Long = 0L

    @SerializedName("stage_name")
    var stageName: String? = null

    @SerializedName("profile_image")
    var profileImage: String? = null

    @SerializedName("gold")
    var gold: String? = null

    @SerializedName("room_status")
    var roomStatus: Boolean = false

    @SerializedName("user_level")
    var userLevel: Int = 0

    constructor()

    constructor(uid: Long, roomId: Long, stageName: String?, profileImage: String?, gold: String?, roomStatus: Boolean, userLevel: Int) {
        this.uid = uid
        this.roomId = roomId
        this.stageName = stageName
        this.profileImage = profileImage
        this.gold = gold
        this.roomStatus = roomStatus
        this.userLevel = userLevel
    }

    /**
     * Builds a new RoomBean.RoomUserModel from this entry. uid becomes the string userID (42 gives
     * "42") and profileImage becomes avatar, while roomId, stageName and userLevel are copied as
     * they are. gold and roomStatus are not copied.
     */
    fun toRoomUserBean(): RoomBean.RoomUserModel {
        val roomUserModel = RoomBean.RoomUserModel()
        roomUserModel.userID = this.uid.toString()
        roomUserModel.avatar = this.profileImage
        roomUserModel.roomId = this.roomId
        roomUserModel.stageName = this.stageName
        roomUserModel.userLevel = this.userLevel
        return roomUserModel
    }

}
