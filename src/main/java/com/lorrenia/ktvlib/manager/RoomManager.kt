/*
 * Holds one process-wide room session: the current RoomBean, a KtvRoomServer gateway built for it,
 * the joined flag and a shared KtvRoomState. Callers run enterRoom to build the gateway, then
 * resume, which connects or, once joined, replays the join flow through onEvent. The gateway
 * reports back through onEvent, which updates state in handleEvent before forwarding to the
 * PartyEventListener. Most request methods delegate to the gateway and return Observable.empty()
 * when there is none. exitRoom and leaveRoom both stop the gateway manager and clear state, and
 * only leaveRoom drops the gateway reference.
 */
package com.lorrenia.ktvlib.manager

import android.os.SystemClock
import com.appsflyer.AppsFlyerLib
import com.google.protobuf.GeneratedMessageLite
import com.lorrenia.framework.App
import com.lorrenia.framework.utils.ResourceUtils
import com.lorrenia.framework.utils.rx.RxBus
import com.lorrenia.framework.utils.ext.subscribeIgnoringErrors
import com.lorrenia.ktvlib.R
import com.lorrenia.ktvlib.data.KtvRoomState
import com.lorrenia.ktvlib.data.PartyRoomStats
import com.lorrenia.ktvlib.event.RoomInfoChangedEvent
import com.lorrenia.ktvlib.listener.PartyEventListener
import com.lorrenia.ktvlib.server.KtvRoomServer
import com.lorrenia.quasato.ktv.bean.RoomBean
import com.lorrenia.quasato.ktv.bean.RoomModeBean
import com.lorrenia.quasato.ktv.bean.StreamTypeChangedBean
import com.lorrenia.quasato.online.bean.EmojiMessageBean
import com.lorrenia.quasato.online.smgateway.manager.SmGatewayManager
import com.lorrenia.quasato.online.smgateway.bean.QueueItem
import com.lorrenia.quasato.online.smgateway.bean.Singer
import com.lorrenia.quasato.online.smgateway.bean.UserInfo
import com.lorrenia.quasato.online.smgateway.bean.command.RoomMessageCommand
import com.lorrenia.quasato.online.smgateway.bean.command.SystemCommand
import com.lorrenia.quasato.online.smgateway.bean.incrsync.IncrSyncRoomSeatSong
import com.lorrenia.quasato.online.smgateway.bean.multichat.GetSeatRes
import com.lorrenia.quasato.online.smgateway.bean.multichat.SeatAddSongRes
import com.lorrenia.quasato.online.smgateway.bean.multichat.SeatAutoPlayRes
import com.lorrenia.quasato.online.smgateway.bean.multichat.SeatDelSongRes
import com.lorrenia.quasato.online.smgateway.bean.multichat.SeatGetSongListRes
import com.lorrenia.quasato.online.smgateway.bean.multichat.SeatItem
import com.lorrenia.quasato.online.smgateway.bean.multichat.SeatPlaySongRes
import com.lorrenia.quasato.online.smgateway.bean.multichat.SeatSongItem
import com.lorrenia.quasato.online.smgateway.bean.multichat.SeatSongUpdateOp
import com.lorrenia.quasato.online.smgateway.bean.multichat.SeatUpdateSongRes
import com.lorrenia.quasato.online.smgateway.bean.response.GetQueueRes
import com.lorrenia.quasato.online.smgateway.bean.response.GetSingerStarlightRes
import com.lorrenia.quasato.online.smgateway.bean.response.JoinQueueRes
import com.lorrenia.quasato.online.smgateway.bean.response.JoinRoomRes
import com.lorrenia.quasato.online.smgateway.bean.response.SMGatewayResponse
import com.lorrenia.quasato.online.smgateway.bean.response.TurntableStatusRes
import com.lorrenia.quasato.online.smgateway.bean.response.UpdateSingerStatusRes
import com.lorrenia.quasato.online.smgateway.bean.turntable.CreateTurntableRequest
import com.lorrenia.quasato.online.smgateway.handler.ResponseCallback
import com.lorrenia.quasato.user.UserManager
import com.lorrenia.voicex.bean.RoomLabelBean
import io.reactivex.Observable

object RoomManager : ResponseCallback {

    /**
     * Set by enterRoom only when it rebuilds the gateway; handleEvent also patches its
     * onlineCount, roomMode and chatStreamType.
     */
    private var room: RoomBean? = null
    /**
     * Bound to room.id. It is null before the first enterRoom and after leaveRoom, and then
     * requests return empty Observables or do nothing.
     */
    private var gateway: KtvRoomServer? = null
    /**
     * Set true only by event 700010 in handleEvent, and reset by leaveRoom, exitRoom and
     * resetRoom. It decides whether resume connects or replays, and whether disconnect sends a
     * join request.
     */
    var joined = false
        private set
    var httpGateway: String? = null
        private set

    /**
     * Last join response, replayed by disconnect once joined. leaveRoom and exitRoom keep it; it
     * is only replaced by the next 700010 event.
     */
    private var joinRes: JoinRoomRes? = null

    /**
     * A val that is never replaced, only cleared through clearState, so references taken from
     * roomState or getRoomData stay valid across rooms.
     */
    private val roomData = KtvRoomState()
    val roomState get() = roomData

    fun getRoomData(): KtvRoomState = roomData

    fun isSinging(): Boolean = roomData.isMeSinging()

    fun isOnMic(): Boolean = roomData.isUserOnSeat()

    /** Whether the user holds the microphone in a room: singing, or on a seat. */
    fun isMicBusy(): Boolean = isSinging() || isOnMic()

    fun setListener(listener: PartyEventListener?) {
        this.listener = listener
    }

    /**
     * Same object as set through setListener. leaveRoom and exitRoom null it, so it must be set
     * again after entering a room.
     */
    val room1MListener get() = listener

    fun getRoom(): RoomBean? = room

    /**
     * Rebuilds only when the id differs or the join never finished; re-entering the joined room
     * keeps gateway, state and listener. exitRoom runs first and nulls the listener, so
     * setListener must come after this call.
     */
    fun enterRoom(room: RoomBean) {
        if(this.room?.id != room.id || !joined) {
            exitRoom()
            this.room = room
            gateway = KtvRoomServer(room.id)
            // Registering this object routes every gateway callback through onEvent.
            gateway?.setListener(this)
        }
    }

    /**
     * Does nothing without a gateway. Before joining it asks the gateway to connect. After joining
     * it records the connect stats itself and emits 700001, which handleEvent turns into a
     * disconnect() call before the listener sees it.
     */
    fun resume() {
        if (gateway != null) {
            if (!joined) {
                gateway?.connect(room)
            } else {
                PartyRoomStats.apply {
                    socketConnectCostTime = SystemClock.elapsedRealtime() - socketConnectStartTime
                    socketStreamInfoCostTime = 0L
                }
                onEvent(700001, null)
            }
        }
    }

    /**
     * Before joining, this stamps joinRoomStartTime and sends the join request. Once joined, it
     * replays the stored join response as 700011 and calls stopSession, which starts the member
     * heartbeat.
     */
    fun disconnect() {
        if(!joined) {
            PartyRoomStats.joinRoomStartTime = SystemClock.elapsedRealtime()
            gateway?.joinRoom()
        } else {
            // Elvis binds tighter than >, so stars are compared with starlight, or with 0 when
            // there is no response. Stored 120 and stars 150 gives 150, while stars 90 leaves 120.
            if(roomData.stars > joinRes?.starlight ?: 0L) {
                joinRes?.starlight = roomData.stars
            }
            PartyRoomStats.apply {
                socketJoinRoomCostTime = 0L
                socketTotalCostTime = SystemClock.elapsedRealtime() - pageOpenStartTime
            }
            onEvent(700011, joinRes)
            stopSession()
        }
    }

    private var listener: PartyEventListener? = null
    /**
     * handleEvent runs first, so the listener sees state that already reflects the event. For
     * 700001 while joined, disconnect emits 700011 through this same method, so the listener
     * receives 700011 before 700001.
     */
    override fun onEvent(event: Int, rsp: Any?) {
        handleEvent(event, rsp)
        listener?.onEvent(event, rsp)
    }

    /**
     * Uses the gateway's text when it returns one, and otherwise the generic join-error string.
     */
    fun getErrorMessage(errorCode: Int): String {
        return gateway?.getErrorTips(errorCode)
            ?: ResourceUtils.getString(R.string.online_join_room_error_comm_tip_748)
    }

    /**
     * The same default is passed to the gateway and used when no gateway exists.
     */
    fun getJoinQueueFailedTip(errorCode: Int): String {
        val defaultTips = ResourceUtils.getString(R.string.party_join_queue_failed)
        return gateway?.getErrorMessage(errorCode, defaultTips) ?: defaultTips
    }

    fun getTipOrDefault(errorCode: Int, defaultTips: String): String {
        return gateway?.getErrorMessage(errorCode, defaultTips) ?: defaultTips
    }

    /**
     * Starts the singer heartbeat; stopSession starts the member heartbeat instead.
     */
    fun startSession() {
        gateway?.startSingerHeartbeat()
    }

    fun stopSession() {
        gateway?.startMemberHeartbeat()
    }

    /**
     * Without a gateway the empty Observable completes without emitting, so subscribers get
     * neither a value nor an error.
     */
    fun getQueue(queueType: Int): Observable<GetQueueRes> {
        return gateway?.getQueue(queueType) ?: Observable.empty()
    }

    fun getSingerStarlight(userId: Long): Observable<GetSingerStarlightRes> {
        return gateway?.getSingerStarlight(userId) ?: Observable.empty()
    }

    fun joinQueue(
        userId: Long,
        streamId: Int,
        songName: String,
        queueType: Int,
        starlight: Int
    ): Observable<JoinQueueRes> {
        return gateway?.joinQueue(userId, streamId, songName, queueType, starlight)
            ?: Observable.empty()
    }

    fun sendRoomRequest(enabled: Boolean,userId: Long,roomId: Long): Observable<SMGatewayResponse<GeneratedMessageLite<*, *>>> {
        return gateway?.setChorusEnabled(enabled,userId, roomId)
            ?: Observable.empty()
    }

    fun setQueueItem(item: QueueItem) {
        gateway?.quitChorus(item)
    }

    fun addQueueItem(item: QueueItem): Observable<SMGatewayResponse<GeneratedMessageLite<*, *>>> {
        return gateway?.addQueueItem(item) ?: Observable.empty()
    }

    /**
     * A null queue is ignored; a non-null one, even an empty list, goes to clearChorus.
     */
    fun setQueue(queue: List<QueueItem>?) {
        if (queue != null) {
            gateway?.clearChorus(queue)
        }
    }

    /**
     * A missing user id becomes 0 and a missing name becomes an empty string before
     * cancelGiftChallenge is sent with the challenge id.
     */
    fun sendStarlight(challengeId: Long): Observable<SMGatewayResponse<GeneratedMessageLite<*, *>>> {
        val uid = UserManager.getUserId()?.toLong() ?: 0L
        val uname = UserManager.getUserName() ?: ""
        return gateway?.cancelGiftChallenge(uid, uname, challengeId) ?: Observable.empty()
    }

    fun updateSingerStatus(
        queueId: Int,
        streamId: Long,
        streamInfo: String,
        userId: Long,
        action: Int,
        starlight: Int
    ): Observable<UpdateSingerStatusRes?> {
        return gateway?.updateSingerStatus(queueId, streamId, streamInfo, userId, action, starlight)
            ?: Observable.empty()
    }

    fun removeSinger(userId: Long): Observable<SMGatewayResponse<GeneratedMessageLite<*, *>>> {
        return gateway?.leaveQueue(userId) ?: Observable.empty()
    }

    /**
     * Passes the singer to the gateway's removeSinger request.
     */
    fun inviteSinger(singer: Singer): Observable<SMGatewayResponse<GeneratedMessageLite<*, *>>> {
        return gateway?.removeSinger(singer) ?: Observable.empty()
    }

    fun dropQueueItem(item: QueueItem): Observable<SMGatewayResponse<GeneratedMessageLite<*, *>>> {
        return gateway?.removeQueueItem(item) ?: Observable.empty()
    }

    fun moveQueueItem(
        item: QueueItem,
        targetPosition: Int
    ): Observable<SMGatewayResponse<GeneratedMessageLite<*, *>>> {
        return gateway?.moveQueueItem(item, targetPosition) ?: Observable.empty()
    }

    /**
     * Nothing is returned here; seats are stored only when a GetSeatRes arrives as event 720001.
     */
    fun resetSeats() {
        gateway?.getSeat()
    }

    fun updateSeat(item: SeatItem?, userId: Long) {
        gateway?.applySeatItem(item, userId)
    }

    /**
     * swapping is set as soon as joinSeat is sent, without waiting for a reply. unlockSeat clears
     * it the same way, and a 700212 mode change also clears it.
     */
    fun lockSeat(seatIndex: Int, setting: Int) {
        gateway?.joinSeat(seatIndex, setting)
        roomData.swapping = true
    }

    fun unlockSeat(seatIndex: Int) {
        gateway?.quitSeat(seatIndex)
        roomData.swapping = false
    }

    fun updateSeatSetting(index: Int, setting: Int) {
        gateway?.modifySeat(index, setting)
    }

    fun updateSeatOption(index: Int, setting: Int) {
        gateway?.changeSeat(index, setting)
    }

    fun updateSeatUser(index: Int, userId: Long) {
        gateway?.pullSeat(index, userId)
    }

    fun sendEmoji(msg: EmojiMessageBean) {
        gateway?.sendEmoji(msg)
    }

    fun autoPlaySeat(autoPlay: Boolean): Observable<SeatAutoPlayRes> {
        return gateway?.setSeatAutoPlay(autoPlay) ?: Observable.empty()
    }

    fun playSeatSong(index: Int): Observable<SeatPlaySongRes> {
        return gateway?.playSeatSong(index) ?: Observable.empty()
    }

    fun deleteSeatSong(index: Int): Observable<SeatDelSongRes> {
        return gateway?.deleteSeatSong(index) ?: Observable.empty()
    }

    /**
     * A null song returns empty before the gateway is consulted.
     */
    fun addSeatSong(song: SeatSongItem?): Observable<SeatAddSongRes> {
        song ?: return Observable.empty()
        return gateway?.addSeatSong(song) ?: Observable.empty()
    }

    fun getSeatSongList(): Observable<SeatGetSongListRes> {
        return gateway?.seatSongList ?: Observable.empty()
    }

    fun updateSeatSong(index: Int, songId: Int, op: SeatSongUpdateOp): Observable<SeatUpdateSongRes> {
        return gateway?.updateSeatSong(index, songId, op) ?: Observable.empty()
    }

    fun createTurntable(createRequest: CreateTurntableRequest): Observable<SMGatewayResponse<GeneratedMessageLite<*,*>>> {
        return gateway?.createTurntable(createRequest) ?: Observable.empty()
    }

    fun joinTurntable(turntableId: String): Observable<SMGatewayResponse<GeneratedMessageLite<*,*>>> {
        return gateway?.joinTurntable(turntableId) ?: Observable.empty()
    }

    fun stopTurntable(turntableId: String): Observable<SMGatewayResponse<GeneratedMessageLite<*,*>>> {
        // Sends the gateway's beginTurntable request for this id.
        return gateway?.beginTurntable(turntableId) ?: Observable.empty()
    }

    fun cancelTurntable(turntableId: String): Observable<SMGatewayResponse<GeneratedMessageLite<*,*>>> {
        // Sends the gateway's closeTurntable request for this id.
        return gateway?.closeTurntable(turntableId) ?: Observable.empty()
    }

    fun getTurntableStatus(turntableId: String): Observable<TurntableStatusRes> {
        return gateway?.getTurntableStatus(turntableId) ?: Observable.empty()
    }

    /**
     * Nothing is broadcast when either the gateway or its gatewayInstance is null.
     */
    fun addRoomTag(noticeBody: String?) {
        gateway?.gatewayInstance?.broadcastNotice(noticeBody)
    }

    fun removeRoomTag(roomTag: String?) {
        gateway?.gatewayInstance?.broadcastRoomName(roomTag)
    }

    fun setRoomLabel(labelBean: RoomLabelBean) {
        gateway?.gatewayInstance?.broadcastRoomLabel(labelBean)
    }

    /**
     * settleCurrentSong must run before clearState and before the gateway is nulled, because it
     * reads the current room and queue item and sends through the gateway. Because the gateway is
     * nulled and joined is false, the next enterRoom always builds a new gateway.
     */
    fun leaveRoom() {
        settleCurrentSong()
        SmGatewayManager.getInstance().stop()
        joined = false
        gateway?.initRoomSyncManager()
        roomData.clearState()
        listener = null
        gateway = null
        httpGateway = null
    }

    // In room mode 0 the current queue item is resubmitted before leaving
    private fun settleCurrentSong() {
        // subscribeIgnoringErrors means a failed resubmission does not stop leaving.
        if (roomData.room?.roomMode == 0) {
            roomData.currentQueueItem?.apply {
                addQueueItem(this).subscribeIgnoringErrors()
            }
        }
    }

    /**
     * The destroyed gateway stays referenced. enterRoom replaces it right after calling this;
     * otherwise later calls still go to it.
     */
    fun exitRoom() {
        SmGatewayManager.getInstance().stop()
        joined = false
        gateway?.destroy()
        roomData.clearState()
        listener = null
        httpGateway = null
    }

    /**
     * Keeps room, state and listener, resets the gateway and registers this object on it again.
     * Since joined is now false, resume will connect again.
     */
    fun resetRoom() {
        joined = false
        gateway?.resetGateway()
        gateway?.setListener(this)
    }

    /**
     * The id is parsed as a Long, using 0 for null or non-numeric text. The result is reported
     * only through the two toast consumers, and nothing is subscribed if leaveQueue returns null.
     */
    fun removeRoom(id: String?) {
        gateway?.let {
            val idLong = id?.toLongOrNull() ?: 0L
            val obs = it.leaveQueue(idLong)
            obs?.subscribe(RemoveRoomSuccessConsumer, RemoveRoomErrorConsumer)
        }
    }

    /**
     * Updates shared state for the event codes listed here. Any other code passes through onEvent
     * to the listener unchanged.
     */
    private fun handleEvent(event: Int, data: Any?) {
        when (event) {
            700001 -> disconnect()
            // join room response
            700010 -> {
                // joined is set even when data is not a JoinRoomRes; then the rest of this branch
                // is skipped.
                joined = true
                (data as? JoinRoomRes)?.let {
                    joinRes = it
                    if (!UserManager.isLogin()) {
                        room?.onlineCount = it.onlineUser
                    } else {
                        room?.onlineCount = it.onlineUser
                    }
                    roomData.requestId = it.userInfo.streamToken
                    httpGateway = it.httpGateway
                    // Status 0 clears any stored challenge; other values leave it as it is.
                    if (it.giftChallengeStatus == 0) roomData.challenge = null
                    val streamType = it.userInfo.extraBean.streamType
                    val chatStreamType = room?.chatStreamType ?: 1
                    // Matches the three known stream-type strings, ignoring case, to 1, 2 and 8.
                    // Any other value keeps the room's current chatStreamType, or 1 without a
                    // room. For example, lowercase "zego" gives 8, while an unknown value with
                    // current type 2 stays 2.
                    val newType = if ("3T".equals(streamType, true)) {
                        1
                    } else if ("ZORRO".equals(streamType, true)) {
                        2
                    } else if ("ZEGO".equals(streamType, true)) {
                        8
                    } else chatStreamType
                    if (room != null) {
                        room!!.chatStreamType = newType
                    }
                    // Sent only when the data was a JoinRoomRes.
                    AppsFlyerLib.getInstance()
                        .trackEvent(App.INSTANCE, "enter_room_succ", null)
                }
            }
            // Entries that are not UserInfo are dropped instead of failing the update.
            700106 -> (data as? List<*>)?.let { roomData.users = it.filterIsInstance<UserInfo>() }
            700107 -> (data as? Int)?.let {
                roomData.seatIndex = it
            }
            // room mode changed: reset queue and seat state
            700212 -> (data as? RoomModeBean)?.let {
                // Nothing changes when roomData has no room, not even RoomManager.room. Mode 1
                // also resets mode to 0 and clears the challenge. Listeners get a
                // RoomInfoChangedEvent with 8.
                roomData.room?.let { room ->
                    roomData.queue = null
                    roomData.currentQueueItem = null
                    roomData.seats = null
                    roomData.swapping = false
                    roomData.seatSongInfo = null
                    if(it.roomMode == 1) {
                        roomData.mode = 0
                        roomData.challenge = null
                    }
                    // The state room and RoomManager.room are updated separately.
                    room.roomMode = it.roomMode
                    RoomManager.room?.roomMode = it.roomMode
                    RxBus.getInstance().post(
                        RoomInfoChangedEvent(
                            room.id,
                            room,
                            8
                        )
                    )
                }
            }
            // stream type changed
            700216 -> {
                (data as? StreamTypeChangedBean)?.let {
                    // Uses the same string-to-code mapping as the join response, but the fallback
                    // reads RoomManager.room rather than roomData.room. It posts
                    // RoomInfoChangedEvent with 16.
                    roomData.room?.let { room ->
                        val streamType = it.streamType
                        val chatStreamType = RoomManager.room?.chatStreamType ?: 1
                        val newType = if ("3T".equals(streamType, true)) {
                            1
                        } else if ("ZORRO".equals(streamType, true)) {
                            2
                        } else if ("ZEGO".equals(streamType, true)) {
                            8
                        } else chatStreamType
                        room.chatStreamType = newType
                        RoomManager.room?.chatStreamType = newType
                        RxBus.getInstance().post(
                            RoomInfoChangedEvent(
                                room.id,
                                room,
                                16
                            )
                        )
                    }
                }
            }

            900401 -> (data as? RoomMessageCommand)?.let { onRoomMessage(it) }
            900402 -> (data as? RoomMessageCommand)?.let { onRoomMessageExtra(it) }
            700501 -> (data as? SystemCommand)?.let { onSystemCommand(it) }
            900403 -> (data as? RoomMessageCommand)?.let {
                handleGiftChallenge(it)
            }

            900404 -> (data as? RoomMessageCommand)?.let {
                handleTurntableStatus(it)
            }

            // 720001 replaces seats wholesale, 720102 merges an incremental seat-song update, and
            // 723009 replaces seatSongInfo.
            720001 -> (data as? GetSeatRes)?.let { roomData.seats = it.seatItems }
            720102 -> {
                (data as? IncrSyncRoomSeatSong)?.let {
                    roomData.updateSeatSong(it)
                }
            }
            723009 -> {
                (data as? SeatGetSongListRes)?.let {
                    roomData.seatSongInfo = it.seatSongInfo
                }
            }
        }
    }

    /**
     * Types 2 and 13 to 15 store the command's challenge item, 3 clears it, and 10 and 11 set mode
     * to 1 and 0. Other types change nothing.
     */
    private fun handleGiftChallenge(it: RoomMessageCommand) {
        when (it.notifyType) {
            2 -> {
                roomData.challenge = it.giftChallengeItem
            }
            3 -> {
                roomData.challenge = null
            }
            10 -> {
                roomData.mode = 1
            }
            11 -> {
                roomData.mode = 0
            }
            13, 14, 15 -> {
                roomData.challenge = it.giftChallengeItem
            }
        }
    }

    private fun handleTurntableStatus(it: RoomMessageCommand) {
        // Stamps the status with the state room's id, or 0 without a room, before storing it. A
        // null status stores null and clears the previous turntable.
        roomData.turntable = it.turntableStatus?.also { status -> status.roomId = roomData.room?.id ?: 0L }
    }

    private fun onRoomMessage(msg: RoomMessageCommand) {

    }

    private fun onRoomMessageExtra(msg: RoomMessageCommand) {

    }

    private fun onSystemCommand(msg: SystemCommand) {

    }
}
