package com.lorrenia.quasato.live.manager

import com.lorrenia.config.AppConfig
import com.lorrenia.framework.log.LogBypassBean
import com.lorrenia.quasato.general.bean.UserProfileBean
import com.lorrenia.quasato.ktv.bean.GuardianBean
import com.lorrenia.quasato.live.model.LiveModel
import com.lorrenia.quasato.user.UserManager

/**
 * The state of the live room the user is in: the room, whether the user hosts it (publish mode 1)
 * or watches it (2), whether the user is on a call with the anchor or has asked for one, and what
 * the room's messages count up (starlight, gold, the audience). Pages outside the room read it
 * before they open another room.
 */
object LiveManager {
    private const val PUBLISH = 1
    private const val WATCH = 2

    private var liveModel: LiveModel? = null
    private var liveId = 0L
    private var broadcasterId: String? = null
    private var publishMode = WATCH
    private var inRoom = false
    private var roomToken: String? = null
    private var inCall = false
    private var callApplied = false
    private var guardian: GuardianBean? = null
    private var guardianAvatar: String? = null
    private var adminStatus = -1
    private var logBypass: LogBypassBean? = null
    private var userProfile: UserProfileBean? = null
    private var starlight = 0L
    private var gold = 0L
    private var audienceCount = 0L
    private var roomMode = 0
    private var showFlag = false
    private var httpGateway: String? = null
    private var startTime = 0L
    private var previewing = false
    private var streamPlaying = false
    private var publishing = false
    private var publishTime = 0L
    private var publisherBackground = false
    private var publisherBackgroundTime = 0L

    /** The room's live; its id and host become the room's, where it names them. */
    @JvmStatic
    fun setLiveModel(model: LiveModel?) {
        liveModel = model
        model?.live_id?.toLongOrNull()?.let { liveId = it }
        model?.creator?.userID?.let { broadcasterId = it }
    }

    @JvmStatic
    fun getLiveModel(): LiveModel? = liveModel

    @JvmStatic
    fun setLiveId(id: Long) {
        liveId = id
    }

    /** The live's id, 0 until the room knows it. */
    @JvmStatic
    fun getLiveId(): Long = liveId

    @JvmStatic
    fun setBroadcasterId(uid: String?) {
        broadcasterId = uid
    }

    /** The host's user id, as the room was opened with it or as its live names it. */
    @JvmStatic
    fun getBroadcasterId(): String? = broadcasterId ?: liveModel?.creator?.userID

    @JvmStatic
    fun getCreatorName(): String? = liveModel?.creator?.stageName

    @JvmStatic
    fun setPublishMode(mode: Int) {
        publishMode = mode
    }

    /** 1 while the user hosts the room, 2 while the user watches it. */
    @JvmStatic
    fun getPublishMode(): Int = publishMode

    @JvmStatic
    fun isPublisher(): Boolean = publishMode == PUBLISH

    @JvmStatic
    fun isAudience(): Boolean = publishMode != PUBLISH

    @JvmStatic
    fun setInRoom(value: Boolean) {
        inRoom = value
        if (!value) {
            inCall = false
            callApplied = false
        }
    }

    @JvmStatic
    fun isInLiveRoom(): Boolean = inRoom

    /** The token of the room's gateway session, from the room's join; null until it joined. */
    @JvmStatic
    fun getRoomToken(): String? = roomToken

    @JvmStatic
    fun setRoomToken(token: String?) {
        roomToken = token
    }

    /** The live is on and the user hosts it from its room (a viewer of the room is not living). */
    @JvmStatic
    fun isLiving(): Boolean = inRoom && liveModel != null && isPublisher()

    @JvmStatic
    fun setInCall(value: Boolean) {
        inCall = value
        if (value) {
            callApplied = false
        }
    }

    @JvmStatic
    fun isInCall(): Boolean = inCall

    /** Whether the live lets its viewers call the host (its call limit is 2). */
    @JvmStatic
    fun isVideoCallEnabled(): Boolean = liveModel?.call_limit == 2

    /** The user has asked the anchor for a call that has not begun yet. */
    @JvmStatic
    fun setCallApplied(value: Boolean) {
        callApplied = value
    }

    @JvmStatic
    fun isCallApplied(): Boolean = callApplied && !inCall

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

    @JvmStatic
    fun isGuardianUser(uid: Long): Boolean = guardian?.angels?.any { it.userID == uid.toString() } == true

    /** The picture of the host's first guardian, shown beside the host. */
    @JvmStatic
    fun getGuardianAvatar(): String? = guardianAvatar

    @JvmStatic
    fun setGuardianAvatar(avatar: String?) {
        guardianAvatar = avatar
    }

    /** Where the room was opened from, for the room's logs. */
    @JvmStatic
    fun getLogBypass(): LogBypassBean? = logBypass

    @JvmStatic
    fun setLogBypass(bean: LogBypassBean?) {
        logBypass = bean
    }

    /** The host's profile, as the room loaded it. */
    @JvmStatic
    fun getUserProfile(): UserProfileBean? = userProfile

    @JvmStatic
    fun setUserProfile(bean: UserProfileBean?) {
        userProfile = bean
    }

    /** The host's starlight and gold in this live, as the room's gifts count them up. */
    @JvmStatic
    fun getStarlightCount(): Long = starlight

    @JvmStatic
    fun setStarlight(value: Long) {
        starlight = value
    }

    @JvmStatic
    fun addStarlight(value: Long) {
        starlight += value
    }

    @JvmStatic
    fun getGoldCount(): Long = gold

    @JvmStatic
    fun setGold(value: Long) {
        gold = value
    }

    @JvmStatic
    fun addGold(value: Long) {
        gold += value
    }

    @JvmStatic
    fun setAudienceCount(count: Long) {
        audienceCount = count
    }

    /** 1 while the room sings (its lyrics sync), else 0. */
    @JvmStatic
    fun getRoomMode(): Int = roomMode

    @JvmStatic
    fun setRoomMode(mode: Int) {
        roomMode = mode
    }

    /** The room shows the host's gold rather than starlight (the join answer's show flag). */
    @JvmStatic
    fun isGoldMode(): Boolean = showFlag

    @JvmStatic
    fun setShowFlag(value: Boolean) {
        showFlag = value
    }

    @JvmStatic
    fun setHttpGateway(address: String?) {
        httpGateway = address
    }

    @JvmStatic
    fun getHttpGateway(): String? = httpGateway

    @JvmStatic
    fun getStartTime(): Long = startTime

    @JvmStatic
    fun setStartTime(time: Long) {
        startTime = time
    }

    @JvmStatic
    fun setPreviewing(value: Boolean) {
        previewing = value
    }

    @JvmStatic
    fun setStreamPlaying(value: Boolean) {
        streamPlaying = value
    }

    @JvmStatic
    fun isStreamPlaying(): Boolean = streamPlaying

    /** A viewer's stream error shows the room's error page (it is not only a toast, as the host's). */
    @JvmStatic
    fun shouldHideViewerError(): Boolean = false

    /**
     * The room's settings that no answer of the server carries: the danmaku filter (which would hide
     * announcements and keep their links in the room) is off, no member enters hidden, and one's own
     * entrance line has no level or extra of its own.
     */
    @JvmStatic
    fun isDanmakuFilterEnabled(): Boolean = false

    @JvmStatic
    fun isAnonymous(uid: Long): Boolean = false

    @JvmStatic
    fun getEnterMessageLevel(): Int = 0

    @JvmStatic
    fun getEnterMessageExtra(): String? = null

    /** A live error's report names the host's stream address in debug builds only. */
    @JvmStatic
    fun isReportPeerInfoEnabled(): Boolean = AppConfig.isDebugMode()

    /** The publisher's stream state as the float window last heard it, at [getPublishTime]. */
    @JvmStatic
    fun isPublishing(): Boolean = publishing

    @JvmStatic
    fun setPublishing(value: Boolean) {
        publishing = value
    }

    @JvmStatic
    fun getPublishTime(): Long = publishTime

    @JvmStatic
    fun setPublishTime(time: Long) {
        publishTime = time
    }

    /** Whether the host's app went to the background, as the viewer last heard it. */
    @JvmStatic
    fun isPublisherBackground(): Boolean = publisherBackground

    @JvmStatic
    fun setPublisherBackground(value: Boolean) {
        publisherBackground = value
    }

    @JvmStatic
    fun getPublisherBackgroundTime(): Long = publisherBackgroundTime

    @JvmStatic
    fun setPublisherBackgroundTime(time: Long) {
        publisherBackgroundTime = time
    }

    /** Forgets the room's live and what its messages counted; where the user is stays. */
    @JvmStatic
    fun reset() {
        liveModel = null
        roomToken = null
        liveId = 0L
        broadcasterId = null
        inCall = false
        callApplied = false
        guardian = null
        guardianAvatar = null
        adminStatus = -1
        userProfile = null
        starlight = 0L
        gold = 0L
        audienceCount = 0L
        roomMode = 0
        showFlag = false
        httpGateway = null
        startTime = 0L
        previewing = false
        streamPlaying = false
        publishing = false
        publishTime = 0L
        publisherBackground = false
        publisherBackgroundTime = 0L
    }

    /**
     * A PK's settings that no answer of the server carries: PKs are played for punishment props (the
     * hosts pick the sticker that the loser wears), and the host may have their panel open by itself.
     */
    @JvmStatic
    fun isPropsMode(): Boolean = true

    @JvmStatic
    fun isPkAutoShowEnabled(): Boolean = true
}
