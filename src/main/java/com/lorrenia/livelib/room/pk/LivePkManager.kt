/*
 * Coordinates a live-room PK session as a process-wide singleton. It holds the current PK's id,
 * status string, both sides' room and user ids, and a role number that decides which session
 * object receives server notifications and which one the stream SDK listens to. Notifications
 * enter through handlePkNotifyMessage, are routed via consumerMap to the session objects, and come
 * back through the inner PkEventBridge, which updates the shared fields and posts view callbacks
 * to the main thread. initPk must run before any notification, and releasePk undoes it; the self
 * and opponent getters depend on whether this room's liveId matches the inviting room.
 */
package com.lorrenia.livelib.room.pk

import android.os.Handler
import android.os.Looper
import android.os.Message
import android.text.TextUtils
import com.lorrenia.log.AppLogger
import com.lorrenia.framework.App
import com.lorrenia.framework.route.AppRouter
import com.lorrenia.framework.log.EventLogger
import com.lorrenia.framework.utils.JsonUtils
import com.lorrenia.framework.utils.Logger2
import com.lorrenia.framework.utils.NetworkUtil
import com.lorrenia.livelib.bean.PkNotifyBean
import com.lorrenia.livelib.room.sdk.LiveEngine
import com.lorrenia.livelib.room.server.CallSignalManager
import com.lorrenia.quasato.general.db.props.PropsDBModel
import com.lorrenia.quasato.live.manager.LiveManager
import com.lorrenia.quasato.online.smgateway.bean.UserInfo
import com.lorrenia.quasato.online.smgateway.bean.response.CommonRes
import com.lorrenia.quasato.online.smgateway.bean.response.GetPkStatusRes
import com.lorrenia.quasato.online.smgateway.handler.TypedResponseHandler
import java.util.LinkedList
import java.util.concurrent.ConcurrentHashMap

class LivePkManager private constructor() {

    companion object {
        /**
         * Created lazily once under a lock, so every caller, including the bridge and the default
         * arguments of pushPkError, shares the same fields.
         */
        val instance by lazy(LazyThreadSafetyMode.SYNCHRONIZED) {
            LivePkManager()
        }
    }

    /**
     * Non-null only while the role is 2 or 3. ensureRankState creates it then and drops it for any
     * other role, so end-of-PK reporting must read it before the role changes back.
     */
    private var rankState: PkReportData? = null
    private var pkPlaying: Boolean = false
    private var pkStreamSwitch: Int = 0
    private var cachedRecord: PropsDBModel? = null
    private var pkFinished: Boolean = false
    private var pkInviteType: Int = 0
    private var pkType = 0
    /**
     * All view callbacks are posted here. removeCallbacksAndMessages(null) in resetPkSession and
     * setLeaving drops any that have not run yet.
     */
    private val mainHandler: Handler = Handler(Looper.getMainLooper())
    private var initialized: Boolean = false
    private var liveId: Long = -1
    private var roomSdk: LiveEngine? = null
    /**
     * Holds -1 before initPk and after releasePk. It is 0 for a publisher outside a PK, 1 for a
     * viewer, 2 for a publisher whose liveId matches the notification's invite live id, and 3 for
     * any other publisher. The role picks the consumers, the SDK stream listener and the countdown
     * target.
     */
    private var pkRole: Short = -1
    /**
     * Compared by isPkActive, isPkStarted, isPunishing and isPkInProgress. The bridge callbacks
     * move it between status strings, and clearPkDataFields sets it back to this value.
     */
    private var pkStatus = "pk_status_not_in_pk"
    private var pkId = ""
    private var inviteUserId: Long = -1
    private var inviteRoomId: Long = -1
    private var beinviteUserId: Long = -1
    private var beinviteRoomId: Long = -1
    private var inviteUserInfo: UserInfo? = null
    private var beinviteUserInfo: UserInfo? = null
    private var pkNotifyBean: PkNotifyBean? = null
    /**
     * When false, pushPkError keeps only the newest error in pendingError instead of sending it.
     */
    private var pushImmediately = true
    private var isLivePublish: Boolean = false
    /**
     * -1 means unset. reportPkResult buckets this value, and isPkInProgress counts the punish
     * status only while it stays above 3000.
     */
    private var remainingTime: Long = -1

    private var pendingError: WaitePushError? = null

    //PK通知组件
    private val listeners = LinkedList<PkViewCallback>()

    /**
     * Maps each session object to the notification types it accepts; a session is called only when
     * the incoming type is in its set. Rebuilt from scratch on every role change.
     */
    private val consumerMap = ConcurrentHashMap<PkNotifyListener, HashSet<Int>>(3)

    private var invitePkSession: PkScoreApi? = null
    private var randomPkSession: PkAudienceApi? = null
    private var matchPkSession: PkMemberStore? = null

    fun getRankState(): PkReportData? {
        return rankState
    }

    fun setRemainingTime(time: Long) {
        this.remainingTime = time
    }

    fun setPkType(type: Int) {
        this.pkType = type
    }

    fun setPkPlaying(pkPlaying: Boolean) {
        this.pkPlaying = pkPlaying
    }

    fun isPkPlaying(): Boolean {
        return this.pkPlaying
    }

    fun setPkStreamSwitch(streamSwitch: Int) {
        pkStreamSwitch = streamSwitch
    }

    fun setCachedRecord(record: PropsDBModel?) {
        this.cachedRecord = record
    }

    fun getCachedRecord(): PropsDBModel? {
        return cachedRecord
    }

    fun setPkFinished(finished: Boolean) {
        this.pkFinished = finished
    }

    fun isPkFinished(): Boolean {
        return pkFinished
    }

    private var pkPaused = false

    fun setPkPaused(paused: Boolean) {
        this.pkPaused = paused
    }

    fun isPkPaused(): Boolean {
        return pkPaused
    }

    fun getPkInviteType():Int{
        return pkInviteType
    }

    /**
     * Ignored after the first call until releasePk resets initialized. The sessions are created
     * before changePkRole because registerConsumersForRole and notifySdkPkState read them. Since
     * pkRole starts at -1, the change to 0 or 1 always goes through. The stream switch starts from
     * the live model, or 0 if that is absent.
     */
    fun initPk(roomSdk: LiveEngine,isLivePublish:Boolean,liveId:Long) {
        if (initialized) {
            return
        }
        initialized = true
        val internalBridge = PkEventBridge()
        invitePkSession = PkScoreApiImpl(internalBridge,roomSdk)
        randomPkSession = PkAudienceApiImpl(internalBridge,roomSdk)
        matchPkSession = LivePkViewersRole(internalBridge)
        this.roomSdk = roomSdk
        this.isLivePublish = isLivePublish
        this.liveId = liveId
        changePkRole(if (isLivePublish) 0 else 1)
        pkStreamSwitch = LiveManager.getLiveModel()?.livePkStreamSwitch?:0
    }

    /**
     * Clearing first means role -1 leaves no consumers. Role 0 registers both publisher sessions
     * so either kind of PK can begin. The !! calls throw if initPk has not created the sessions.
     */
    private fun registerConsumersForRole(role: Short) {
        consumerMap.clear()
        when (role.toInt()) {
            2 -> {
                consumerMap[invitePkSession!!] = invitePkSession!!.getScoreUids()
            }
            3 -> {
                consumerMap[randomPkSession!!] = randomPkSession!!.getSelectedUids()
            }
            1 -> {
                consumerMap[matchPkSession!!] = matchPkSession!!.getMemberUids()
            }
            0 -> {
                consumerMap[invitePkSession!!] = invitePkSession!!.getScoreUids()
                consumerMap[randomPkSession!!] = randomPkSession!!.getSelectedUids()
            }
        }
    }

    /**
     * A null message is ignored, and obj must be a PkNotifyBean or the cast throws. Type 2 fixes
     * the role before routing: a publisher whose liveId equals the invite live id becomes 2,
     * another publisher 3, a viewer 1. The rebuilt consumerMap therefore already holds the right
     * session when the loop below runs.
     */
    fun handlePkNotifyMessage(msg: Message?) {
        msg?.let {
            val notifyBean = it.obj as PkNotifyBean
            if (shouldIgnoreNotify(notifyBean)) {
                return
            }
            Logger2.log("send_pk_notify", "${notifyBean}")
            if (notifyBean.type == 2) {
                val role: Short = if (isLivePublish) {
                    if (notifyBean.getInviteLiveId()==liveId){
                        2
                    }else{
                        3
                    }
                } else {
                    1
                }
                changePkRole(role)
            }
            convertUserInfos(notifyBean)
            // With role 0, both publisher sessions may receive the same bean if both type sets
            // contain its type.
            for ((key, value) in consumerMap) {
                if (value.contains(notifyBean.type)) {
                    key.onPkNotify(notifyBean)
                }
            }
        }
    }

    /**
     * Drops notifications for a different PK while one is active. Example: status
     * "pk_status_start", pkId "a", incoming "b" gives true. If either id is empty, or the status
     * is stop or not in PK, everything passes.
     */
    private fun shouldIgnoreNotify(notifyBean: PkNotifyBean): Boolean {
        val currentPkId = pkId
        val incomingPkId = notifyBean.pkId
        return isPkActive() && !TextUtils.isEmpty(
            currentPkId
        ) && !TextUtils.isEmpty(incomingPkId) && incomingPkId != currentPkId
    }

    private fun convertUserInfos(notifyBean: PkNotifyBean) {
        notifyBean.inviteUserInfo?.convertCommonData()
        notifyBean.beinviteUserInfo?.convertCommonData()
    }

    /**
     * Forwarded only to the invite session, whatever the current role.
     */
    fun updatePkScore(addGiftStar:Long,addLikeStar:Long, inviterStar: Long, beInviterStar: Long, giftReceiverUid: Int) {
        invitePkSession?.updateScore(addGiftStar,addLikeStar, inviterStar, beInviterStar, giftReceiverUid)
    }

    /**
     * getActivePkControl is null unless the role is 2 or 3, so in other roles nothing is sent.
     */
    fun syncPkIdToControl() {
        getActivePkControl()?.sendPkConfirm(pkId)
    }

    fun syncPkIdToRandom() {
        randomPkSession?.selectPkId(pkId)
    }

    fun setRandomPkId(pkId: String) {
        randomPkSession?.selectPkId(pkId)
    }

    fun getRandomPkValue(key: Int): Int {
        return randomPkSession?.getSeatIndex(key) ?: 0
    }

    fun setRandomPkValue(value: Int) {
        randomPkSession?.selectUid(value)
    }

    /**
     * Role 2 passes the invite room and user, role 3 the beinvite pair, and any other role sends
     * nothing.
     */
    fun startPkCountdown() {
        when (pkRole.toInt()) {
            2 -> {
                invitePkSession?.sendRoundEnd(pkId, inviteRoomId, inviteUserId)
            }
            3 -> {
                randomPkSession?.sendRoundEnd(pkId, beinviteRoomId, beinviteUserId)
            }
        }
    }

    /**
     * Same role dispatch as startPkCountdown, sending the end-receive signal instead.
     */
    fun pausePkCountdown() {
        when (pkRole.toInt()) {
            2 -> {
                invitePkSession?.sendPkEndReceive(pkId, inviteRoomId, inviteUserId)
            }
            3 -> {
                randomPkSession?.sendPkEndReceive(pkId, beinviteRoomId, beinviteUserId)
            }
        }
    }

    /**
     * Same role dispatch again, sending the end signal.
     */
    fun stopPkCountdown() {
        when (pkRole.toInt()) {
            2 -> {
                invitePkSession?.sendPkEnd(pkId, inviteRoomId, inviteUserId)
            }
            3 -> {
                randomPkSession?.sendPkEnd(pkId, beinviteRoomId, beinviteUserId)
            }
        }
    }

    /**
     * Switches to the viewer role first, which registers only the match session, then removes the
     * invitee from that session.
     */
    fun startRandomPk(inviteeUid: Long) {
        changePkRole(1)
        matchPkSession?.removeMember(inviteeUid)
    }

    /**
     * Returns early on an unchanged role, so consumers and the SDK listener are not rebuilt.
     * Otherwise it updates rank data, consumer routing and the stream listener in that order.
     */
    private fun changePkRole(newRole: Short) {
        if (pkRole == newRole) {
            return
        }
        pkRole = newRole
        ensureRankState(pkRole)
        registerConsumersForRole(pkRole)
        notifySdkPkState(pkRole)
    }

    /**
     * Keeps the existing rank data when switching between roles 2 and 3.
     */
    private fun ensureRankState(role: Short) {
        rankState = if (role.toInt() == 2 || role.toInt() == 3) {
            rankState ?: PkReportData()
        } else {
            null
        }
    }

    /**
     * SDK stream events go to the session of the active PK side; roles -1, 0 and 1 detach the
     * listener.
     */
    private fun notifySdkPkState(role: Short) {
        when (role.toInt()) {
            2 -> {
                roomSdk?.setStreamStateListener(invitePkSession?.getSdkRoom())
            }
            3 -> {
                roomSdk?.setStreamStateListener(randomPkSession?.getSdkRoom())
            }
            else -> {
                roomSdk?.setStreamStateListener(null)
            }
        }
    }

    private fun clearPkId() {
        pkId = ""
    }

    /**
     * changePkRole(-1) runs before roomSdk is nulled, so notifySdkPkState can still detach the SDK
     * listener. The session objects stay referenced, but a later initPk replaces them because
     * initialized is now false.
     */
    fun releasePk() {
        resetPkSession()
        clearPkDataFields()
        changePkRole(-1)
        roomSdk = null
        invitePkSession?.onPkDetach()
        randomPkSession?.onPkDetach()
        matchPkSession?.onPkDetach()
        pkStreamSwitch =0
    }

    /**
     * Dropping listeners and pending main-thread posts keeps callbacks queued by earlier bridge
     * events from reaching views.
     */
    private fun resetPkSession() {
        initialized = false
        isLivePublish = false
        liveId = -1
        listeners.clear()
        mainHandler.removeCallbacksAndMessages(null)
    }

    /**
     * Resets per-PK data but not the role or rank data; callers change the role themselves. The
     * stream switch survives while LiveManager reports the user is still in a live room.
     */
    private fun clearPkDataFields() {
        pendingError = null
        remainingTime = -1
        clearPkId()
        pkStatus = "pk_status_not_in_pk"
        pkType = 0
        inviteUserId = -1
        inviteRoomId = -1
        inviteUserInfo = null
        beinviteUserId = -1
        beinviteRoomId = -1
        beinviteUserInfo = null
        invitePkSession?.onPkStop()
        randomPkSession?.onPkStop()
        matchPkSession?.onPkStop()
        pkPlaying = false
        cachedRecord = null
        pkPaused = false
        pkInviteType = 0
        if (!LiveManager.isInLiveRoom()) {
            pkStreamSwitch = 0
        }
    }

    private fun getActivePkControl(): PkRoomApi? {
        return when (pkRole.toInt()) {
            2 -> invitePkSession
            3 -> randomPkSession
            else -> null
        }
    }

    fun addListener(listener: PkViewCallback) {
        listeners.add(listener)
    }

    fun removeListener(listener: PkViewCallback) {
        listeners.remove(listener)
    }

    /**
     * This one bridge is given to all three session objects in initPk. Field updates happen on the
     * calling thread, while view callbacks are posted to the main thread and run later.
     */
    inner class PkEventBridge : PkEventListener {
        override fun onPkStart() {
            pkStatus = "pk_status_start"
            // Listeners get onPkRoundEnd with the bean last stored by onPkRoundStart. It is read
            // when the post runs and is null if none arrived.
            rankState?.recordStart()
            listeners.forEach { callbackItem ->
                mainHandler.post { callbackItem.onPkRoundEnd(pkNotifyBean) }
            }
        }

        /**
         * pk状态回调
         */
        override fun onPkStatus(data: GetPkStatusRes) {
            // A null status stores nothing. Any status other than not in PK copies the whole PK
            // identity, and both user infos must carry a uid or the !! throws. In punish status
            // the rank list is parsed here and dispatched after the status message.
            var topRanks: ArrayList<PkNotifyBean.TopRank>? = null
            data.pk_status?.let { r ->
                pkStatus = data.pk_status
                if (!TextUtils.equals(r, "pk_status_not_in_pk")) {
                    pkId = data.pk_id
                    inviteRoomId = data.invite_live_id
                    inviteUserId = data.invite_user_info?.uid!!
                    inviteUserInfo = data.invite_user_info
                    beinviteRoomId = data.beinvite_live_id
                    beinviteUserId = data.beinvite_user_info?.uid!!
                    beinviteUserInfo = data.beinvite_user_info
                    setPkType(data.pk_type)
                    setPkStreamSwitch(data.streamSwitch)
                }
                if (TextUtils.equals(r, "pk_status_punish")) {
                    topRanks = getTopRanks(data.rank_data)
                }
            }
            // Not in PK sends an empty bean; other statuses convert the response.
            val msg = if (TextUtils.equals(data.pk_status, "pk_status_not_in_pk")) PkNotifyBean() else PkNotifyBean().transformerPkStatus(data)
            listeners.forEach { it -> mainHandler.post { it.onPkNotify(msg) } }
            topRanks?.let { dispatchTopRank(it, null) }
        }

        override fun onPkNotify(data: PkNotifyBean) {
            // Only pkType 1 adopts the bean's id and type; other types just pass the inviter to
            // listeners.
            if (data.pkType == 1) {
                pkId = data.pkId
                setPkType(data.pkType)
            }
            listeners.forEach { callbackItem ->
                mainHandler.post {
                    callbackItem.onUserJoined(
                        data.inviteUserInfo,
                        data.pkType
                    )
                }
            }
        }

        /**
         * pk请求回调
         */
        override fun onPkInvite(data: PkNotifyBean) {
            pkStatus = "pk_status_init"
            pkId = data.pkId
            inviteRoomId = data.inviteLiveId
            beinviteRoomId = data.beinviteLiveId
            inviteUserId = data.inviteUserId
            beinviteUserId = data.beinviteUserId
            setPkType(data.pkType)
            // An empty stream type is filled with a default before posting. Listeners get this
            // same object, so they see the filled value.
            if (TextUtils.isEmpty(data.pkStreamType)) {
                data.pkStreamType = "3T"
            }
            listeners.forEach { callbackItem ->
                mainHandler.post {
                    callbackItem.onPkRoundStart(
                        data
                    )
                }
            }
        }

        /**
         * pk回应回调
         */
        override fun onPkRoundStart(data: PkNotifyBean) {
            pkStatus = "pk_status_confirm"
            // Stored so that onPkStart can hand it to listeners later.
            pkNotifyBean = data
            pkId = data.pkId
            setPkType(data.pkType)
            inviteRoomId = data.inviteLiveId
            inviteUserId = data.inviteUserId
            inviteUserInfo = data.inviteUserInfo
            beinviteRoomId = data.beinviteLiveId
            beinviteUserId = data.beinviteUserId
            beinviteUserInfo = data.beinviteUserInfo
            listeners.forEach { callbackItem ->
                mainHandler.post { callbackItem.onShowPkView() }
            }
        }

        override fun onPkCancel() {
            stopPk()
        }

        override fun onPkReset() {
            listeners.forEach { callbackItem ->
                mainHandler.post { callbackItem.onHidePkView() }
            }
        }

        private fun stopPk() {
            pkStatus = "pk_status_stop"
            listeners.forEach { item -> mainHandler.post { item.onPkStopped() } }
        }

        /**
         * pk开始回调
         */
        override fun onPkRoundEnd(data: PkNotifyBean) {
            // Copies the same identity fields as onPkRoundStart, plus the stream switch that the
            // self and opponent getters consult.
            pkStatus = "pk_status_start"
            pkId = data.pkId
            inviteRoomId = data.inviteLiveId
            inviteUserId = data.inviteUserId
            inviteUserInfo = data.inviteUserInfo
            beinviteRoomId = data.beinviteLiveId
            beinviteUserId = data.beinviteUserId
            beinviteUserInfo = data.beinviteUserInfo
            setPkType(data.pkType)
            setPkStreamSwitch(data.streamSwitch)
            listeners.forEach { callbackItem ->
                mainHandler.post { callbackItem.onPkRoundEnd(data) }
            }
        }

        override fun onPkEnd(data: PkNotifyBean?) {
            listeners.forEach { callbackItem -> mainHandler.post { callbackItem.onPkPunishment(data) } }
        }

        override fun onPkScoreUpdate(data: PkNotifyBean) {
            listeners.forEach { callbackItem ->
                mainHandler.post {
                    callbackItem.onScoreBoardUpdate(
                        data.addGiftStar,
                        data.giftReceiverUid,
                        data.inviteuUserStars,
                        data.beinviteUserStars
                    )
                }
            }
        }

        override fun onPkPunishment(data: PkNotifyBean) {
            // Moves to punish, which isPkActive still counts as active and isPkInProgress counts
            // only while remainingTime is above 3000.
            pkStatus = "pk_status_punish"
            listeners.forEach { callbackItem ->
                mainHandler.post {
                    callbackItem.onTeamChanged(
                        data.winUid,
                        data.inviteuUserStars,
                        data.beinviteUserStars,
                        data.isTie
                    )
                }
            }
        }

        override fun onPkMatch(data: PkNotifyBean) {
            dispatchTopRank(getTopRanks(data.topRankData), data.getDivisionData())
        }

        /**
         * Needs two entries. With fewer, for example when parsing yields nothing, no listener is
         * called.
         */
        private fun dispatchTopRank(topRanks: ArrayList<PkNotifyBean.TopRank>, divisionData: String?) {
            if (topRanks.size < 2) {
                return
            }
            listeners.forEach { callbackItem ->
                mainHandler.post {
                    callbackItem.onTopRankChanged(
                        topRanks[0],
                        topRanks[1],
                        divisionData
                    )
                }
            }
        }

        /**
         * Returns the first two parsed entries, ordered so the one whose liveId equals the invite
         * room comes first. Example: entries for rooms 9 then 5 with inviteRoomId 5 give [5, 9].
         * Fewer than two entries gives an empty list.
         */
        private fun getTopRanks(topRankData: String?): ArrayList<PkNotifyBean.TopRank> {
            val result = ArrayList<PkNotifyBean.TopRank>(2)
            val topRanks = JsonUtils.parseList(topRankData, PkNotifyBean.TopRank::class.java)
            if (topRanks != null && topRanks.size >= 2) {
                val first = topRanks[0]
                val second = topRanks[1]
                if (first.liveId == LivePkManager.instance.getInviteRoomId()) {
                    result.add(first)
                    result.add(second)
                } else {
                    result.add(second)
                    result.add(first)
                }
            }
            return result
        }

        /**
         * The event is recorded before dispatchPkNotify, because the role reset there drops
         * rankState and clearing empties the ids the report includes.
         */
        override fun onPkRankUpdate(data: PkNotifyBean) {
            reportPkEndEvent()
            dispatchPkNotify(data)
        }

        /**
         * The posted callback carries only the exception. The role then goes back to 0 or 1 and
         * the PK data is cleared.
         */
        override fun onPkError(e: LivePkException) {
            Logger2.log("send_pk_exception", "${e.errorCode}")
            listeners.forEach { it -> mainHandler.post { it.onPkError(e) } }
            changePkRole(if (isLivePublish) 0 else 1)
            clearPkDataFields()
        }

        override fun onPkCallbackRequested(callback: PkCallback) {
            listeners.forEach { it -> mainHandler.post { it.onPkCallbackRequested(callback) } }
        }
    }

    /**
     * Tells listeners the PK ended, then returns this side to its idle role and clears the PK
     * data. msg is null when called from setPushImmediately.
     */
    private fun dispatchPkNotify(msg: PkNotifyBean? = null) {
        listeners.forEach { it -> mainHandler.post { it.onPkEnd(msg) } }
        changePkRole(if (isLivePublish) 0 else 1)
        clearPkDataFields()
    }

    fun getPkId(): String {
        return pkId
    }

    /**
     * Empty unless the status is start, even when pkId is set.
     */
    fun getStartedPkId(): String {
        return if (pkStatus == "pk_status_start") pkId else ""
    }

    fun isPkStarted(): Boolean {
        return pkStatus == "pk_status_start"
    }

    /**
     * Stop and not in PK count as inactive.
     */
    fun isPkActive(): Boolean {
        return pkStatus == "pk_status_init" || pkStatus == "pk_status_confirm"
                || pkStatus == "pk_status_start" || pkStatus == "pk_status_punish"
    }

    fun isPkStreamSwitchOn(): Boolean {
        return pkStreamSwitch == 1
    }

    fun getBeinviteUserId(): Long {
        return beinviteUserId
    }

    fun getBeinviteRoomId(): Long {
        return beinviteRoomId
    }

    fun getInviteUserId(): Long {
        return inviteUserId
    }

    fun getInviteRoomId(): Long {
        return inviteRoomId
    }

    /**
     * If this room is the inviter, the opponent is the beinvited user; otherwise it is the
     * inviter. Example: liveId 7 with inviteRoomId 7 gives beinviteUserId.
     */
    fun getOpponentUserId(): Long {
        return if (liveId == inviteRoomId) beinviteUserId else inviteUserId
    }

    fun getOpponentUserInfo(): UserInfo? {
        return if (liveId == inviteRoomId) beinviteUserInfo else inviteUserInfo
    }

    fun getOpponentLiveId(): Long {
        return when{
            isPkStreamSwitchOn()->{
                if (liveId == inviteRoomId) inviteUserId else beinviteUserId
            }
            else -> {
                inviteUserId
            }
        }
    }

    /**
     * With the stream switch on, returns this room's id when it is the inviting room and the
     * beinvite room otherwise. With it off, returns the invite room.
     */
    fun getSelfLiveId(): Long {
        return when {
            isPkStreamSwitchOn() -> {
                if (liveId == inviteRoomId) inviteRoomId else beinviteRoomId
            }
            else -> {
                inviteRoomId
            }
        }
    }

    fun getSelfUserId(): Long {
        return when {
            isPkStreamSwitchOn() -> {
                if (getSelfLiveId() == inviteRoomId) beinviteUserId else inviteUserId
            }
            else -> {
                beinviteUserId
            }
        }
    }

    fun getSelfRoomId(): Long {
        return when {
            isPkStreamSwitchOn() -> {
                if (getSelfLiveId()==inviteRoomId) beinviteRoomId else inviteRoomId
            }
            else -> {
                beinviteRoomId
            }
        }
    }

    /**
     * Writes the matching room id into the returned UserInfo's liveId, so the stored object is
     * changed in place before it is returned.
     */
    fun getSelfUserInfo(): UserInfo? {
        return when {
            isPkStreamSwitchOn() -> {
                if (getSelfLiveId() == inviteRoomId){
                    inviteUserInfo?.liveId = getInviteRoomId()
                    inviteUserInfo
                }else{
                    beinviteUserInfo?.liveId = getBeinviteRoomId()
                    beinviteUserInfo
                }
            }
            else -> {
                inviteUserInfo?.liveId = getInviteRoomId()
                inviteUserInfo
            }
        }
    }

    /**
     * Mirror of getSelfUserInfo, likewise writing liveId into the returned object.
     */
    fun getOpponentUserInfoWithLive(): UserInfo? {
        return when{
            isPkStreamSwitchOn()->{
                if (getSelfLiveId() == inviteRoomId) {
                    beinviteUserInfo?.liveId = getBeinviteRoomId()
                    beinviteUserInfo
                } else {
                    inviteUserInfo?.liveId = getInviteRoomId()
                    inviteUserInfo
                }
            }
            else -> {
                beinviteUserInfo?.liveId = getBeinviteRoomId()
                beinviteUserInfo
            }
        }
    }

    fun isPunishing(): Boolean {
        return pkStatus == "pk_status_punish"
    }

    /** The broadcaster leaves the PK: the other side is told that it ended. */
    fun quitPk() {
        getActivePkControl()?.sendPkEnd(pkId, liveId, 0)
    }

    /** The room page is closing: its views hear no more of the PK. */
    fun setLeaving(leaving: Boolean) {
        // Passing false changes nothing. Clearing the listeners does not reset the PK data or the
        // role.
        if (leaving) {
            listeners.clear()
            mainHandler.removeCallbacksAndMessages(null)
        }
    }

    fun isRandomPk(): Boolean {
        return pkType == 1
    }

    fun isInviter(): Boolean {
        return liveId == inviteRoomId
    }

    fun getPkStatus(): String {
        return pkStatus
    }

    /**
     * Builds a new map on each call, with every value as a string, so callers can add their own
     * keys without touching shared state.
     */
    fun getPkValueMap(): HashMap<String, Any> {
        val map = HashMap<String, Any>()
        map["pk_id"] = pkId
        map["invite_user_id"] = inviteUserId.toString()
        map["invite_room_id"] = inviteRoomId.toString()
        map["beinvite_user_id"] = beinviteUserId.toString()
        map["beinvite_room_id"] = beinviteRoomId.toString()
        map["pk_state"] = pkStatus
        map["pk_role"] = pkRole.toString()
        map["live_id"] = liveId.toString()
        map["isLivePublish"] = isLivePublish.toString()
        map["pk_type"] = pkType.toString()
        return map
    }

    private fun buildPkReportParams(): Map<String, Any> {
        val params = getPkValueMap()
        // Network type and, when present, rank data are added on top of the PK values.
        params["network"] = NetworkUtil.getNetworkType(App.INSTANCE)
        rankState?.let {
            params.putAll(it.getReportMap())
        }
        return params
    }

    fun reportPkResult(code: String, message: String) {
        // Any exception while building or reporting is printed and swallowed.
        try {
            val mapValue = getPkValueMap()
            mapValue["message"] = message
            mapValue["laveTime"] = remainingTime.toString()
            // Buckets remainingTime: 3000 to 6000 inclusive gives "interval_end_3_6", below 3000
            // or above 10000 takes the second branch, and 6001 to 10000 falls to the last.
            // Example: 8000 gives "interval_end_6_10", and -1 gives "interval_end_big".
            val lavetime = when {
                (remainingTime in 3000..6000) -> {
                    "interval_end_3_6"
                }
                (remainingTime < 6000 || remainingTime > 10000) -> {
                    "interval_end_big"
                }
                else -> {
                    "interval_end_6_10"
                }
            }
            mapValue["pk_end_interval"] = lavetime
            AppRouter.reportError(code, code+"-"+message, mapValue)
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    private fun reportPkEndEvent() {
        val params = LivePkManager.instance.buildPkReportParams()
        EventLogger.getInstance().record("live_entertainment", "pk_end", "popular_live", params)
    }

    /**
     * && binds tighter than ||, so the time check limits only the punish status. Init, confirm and
     * start always count; punish counts only above 3000.
     */
    fun isPkInProgress(): Boolean {
        return pkStatus == "pk_status_init"
                || pkStatus == "pk_status_confirm"
                || pkStatus == "pk_status_start"
                || pkStatus == "pk_status_punish" && remainingTime > 3000
    }
    
    /**
     * 0 when creating. Otherwise 1 if roomId equals LiveManager's current live id, else 2.
     */
    fun updatePkInviteType(roomId:Long,create:Boolean){
        pkInviteType = if (create){
            0
        }else {
            val myTvid: Number = LiveManager.getLiveId()
            if (roomId == myTvid){
                1
            } else {
                2
            }
        }

    }

    /**
     * The defaults read the singleton at call time. The error is sent now, or, while
     * pushImmediately is false, kept as the only pending error, replacing any earlier one.
     */
    fun pushPkError(errorCode: Int, sourceTag: Long, pkid:String=LivePkManager.instance.pkId,
                    inviteLiveId:Long=LivePkManager.instance.getInviteRoomId(),
                    beInviteLiveId:Long=LivePkManager.instance.getBeinviteRoomId(),
                    attachInfo: String = "") {
        val errorInfo = buildPkError(
            errorCode, sourceTag, pkid, inviteLiveId,
            beInviteLiveId, inviteUserId, beinviteUserId, attachInfo
        )
        if (pushImmediately) {
            reportPkError(errorInfo)
        } else {
            pendingError = errorInfo
        }
    }

    private fun buildPkError(errorCode: Int,
                   sourceTag: Long,
                   pkid: String,
                   inviteLiveId: Long,
                   beInviteLiveId: Long,
                   inviteUserId:Long,
                             beInviteUserId:Long,
                   attachInfo: String): WaitePushError {
        // sourceTag is matched against the invite user first: a match gives "from", a match with
        // the beinvite user gives "to", and anything else gives an empty tag. If both ids are
        // equal, "from" wins.
        return WaitePushError(errorCode, if (sourceTag == inviteUserId) {
            "from"
        } else if (sourceTag == beInviteUserId) {
            "to"
        } else "", pkid, inviteLiveId, beInviteLiveId, attachInfo)
    }

    private fun reportPkError(errorInfo: WaitePushError) {
        Logger2.log("send_pk_pushPkException","$errorInfo")
        logPk(logContent = "pushPkException:$errorInfo")
        // When no sender is available nothing is sent. Failure and response are only logged.
        val sender = CallSignalManager.getMessageSender()
        sender?.sendPkError(errorInfo.getPkid(), errorInfo.getInviteLiveId(), errorInfo.getBeInviteLiveId(), errorInfo.getErrorCode(), errorInfo.getSourceTag(), errorInfo.getAttachInfo(),object:TypedResponseHandler<CommonRes>(){
            override fun onFailure(code: Int, e: String?) {
                Logger2.log("send_pk_exception_error","$code")
            }

            override fun onResponse(res: CommonRes?) {
                Logger2.log("send_pk_exception_response","${res?.retCode}")
            }
        })
    }

    /**
     * Private properties are exposed through explicit getters. The generated toString, used in the
     * logs, prints all six.
     */
    data class WaitePushError(
        private val errorCode: Int,
        private val sourceTag: String,
        private val pkid: String,
        private val inviteLiveId: Long,
        private val beInviteLiveId: Long,
        private val attachInfo: String) {
        fun getErrorCode(): Int = this.errorCode

        fun getSourceTag(): String = this.sourceTag

        fun getPkid(): String = this.pkid

        fun getInviteLiveId(): Long = this.inviteLiveId

        fun getBeInviteLiveId(): Long = this.beInviteLiveId

        fun getAttachInfo(): String = this.attachInfo
    }

    /**
     * Switching back on sends a held error, clears it and ends the PK through dispatchPkNotify.
     * With nothing held, only the flag changes.
     */
    fun setPushImmediately(isImmediatelyPush: Boolean) {
        pushImmediately = isImmediatelyPush
        if (pushImmediately) {
            pendingError?.let {
                reportPkError(it)
                pendingError = null
                dispatchPkNotify()
            }
        }
    }

    /**
     * With extra arguments, logContent acts as a format string. Example: logContent "end %s" with
     * objests "x" appends "message:end x" after the value map.
     */
    fun logPk(tag:String="live_pk", logContent:String="", vararg objests:Any?) {
        val map = getPkValueMap()
        val builder  = StringBuilder()
        builder.append("pkValueMap:$map")
        builder.append(",message:")
        if (objests.isNotEmpty()) {
            val s = String.format(logContent,*objests)
            builder.append(s)
        }else{
            builder.append(logContent)
        }
        AppLogger.log(tag, builder.toString())
    }
}
