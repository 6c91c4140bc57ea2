package com.lorrenia.quasato.live.manager

import com.lorrenia.quasato.ktv.bean.GuardianBean
import com.lorrenia.quasato.live.model.LiveModel
import com.lorrenia.quasato.user.UserManager

/**
 * The state of the live room the user is in: the room, whether the user is in it, and whether
 * the user is on a call with the anchor. Pages outside the room read it before they open another
 * room.
 */
object LiveManager {
    private var liveModel: LiveModel? = null
    private var inRoom = false
    private var inCall = false
    private var guardian: GuardianBean? = null
    private var adminStatus = -1

    @JvmStatic
    fun setLiveModel(model: LiveModel?) {
        liveModel = model
    }

    @JvmStatic
    fun getLiveModel(): LiveModel? = liveModel

    @JvmStatic
    fun setInRoom(value: Boolean) {
        inRoom = value
        if (!value) {
            inCall = false
        }
    }

    @JvmStatic
    fun setInCall(value: Boolean) {
        inCall = value
    }

    /** The user broadcasts the current room. */
    @JvmStatic
    fun isAnchor(): Boolean {
        val creatorId = liveModel?.creator?.userID
        return inRoom && creatorId != null && creatorId == UserManager.getUserId()
    }

    /** Whether the user manages the current room: -1 until the room's member list tells, then 0 or 1. */
    @JvmStatic
    fun getAdminStatus(): Int = adminStatus

    @JvmStatic
    fun setAdminStatus(status: Int) {
        adminStatus = status
    }

    @JvmStatic
    fun isAdmin(): Boolean = adminStatus == 1

    /** The user is on a call in the current room. */
    @JvmStatic
    fun isParticipant(): Boolean = inRoom && inCall

    /** The user only watches the current room. */
    @JvmStatic
    fun isInLive(): Boolean = inRoom && !inCall && !isAnchor()

    /** Opening another room must first leave the current one. */
    @JvmStatic
    fun isJumpRoomEnabled(): Boolean = inRoom

    /** The room [ldTag] is the one the user is in, so opening it leaves nothing. */
    @JvmStatic
    fun canJumpToRoom(ldTag: String?): Boolean = ldTag != null && ldTag == liveModel?.live_id

    /** The guardians of the room's host, as the room last loaded them; rank rows show their roles. */
    @JvmStatic
    fun getGuardian(): GuardianBean? = guardian

    @JvmStatic
    fun setGuardian(bean: GuardianBean?) {
        guardian = bean
    }
}
