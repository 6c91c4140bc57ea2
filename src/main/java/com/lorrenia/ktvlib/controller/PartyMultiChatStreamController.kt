package com.lorrenia.ktvlib.controller

import android.os.Handler
import android.os.Looper
import android.os.SystemClock
import android.text.TextUtils
import com.lorrenia.framework.App
import com.lorrenia.framework.utils.showToast
import com.lorrenia.framework.utils.Logger2
import com.lorrenia.framework.preferences.AppPreferences
import com.lorrenia.framework.log.EventLogger
import com.lorrenia.log.AppLogger
import com.lorrenia.common.utils.Analytics
import com.lorrenia.ktvlib.data.PartyRoomStats
import com.lorrenia.ktvlib.listener.Listener
import com.lorrenia.ktvlib.listener.PartyEventListener
import com.lorrenia.ktvlib.manager.RoomManager
import com.lorrenia.ktvlib.stream.MultiChatQosTask
import com.lorrenia.quasato.controller.ChatController
import com.lorrenia.quasato.ktv.bean.PartyMultiQosBean
import com.lorrenia.quasato.ktv.bean.RoomBean
import com.lorrenia.quasato.online.manager.OnlineSongManager
import com.lorrenia.quasato.user.UserManager
import com.lorrenia.voicechat.VoiceChatCallback
import com.lorrenia.voicechat.VoiceChatManager
import com.lorrenia.voicex.music.MusicPlayer

object PartyMultiChatStreamController : Listener, VoiceChatCallback {

    private const val tag = "PartyMultiChatStreamController"

    var initialized = false
    var streamController: VoiceChatManager? = null
        private set
    private var tokenUpdater: StreamTokenRequester? = null
    var currentRoom: RoomBean? = null
        private set
    var pendingReconnect = false

    /**
     * 是否开启qos网络质量统计
     */
    var qosEnabled = false
        private set

    interface UserIdListener {
        fun onUserId(userId: Long)
    }

    var playMode: PlayMode = PlayMode.BGM
    private var playState: PlayState = PlayState.STOP
    private var userIdListener: UserIdListener? = null
    private var qosMap = HashMap<Long?, PartyMultiQosBean>()

    fun getPlayState(): PlayState {
        // A session count of exactly 1 reports PLAYING no matter what playState was last set.
        return if ((streamController?.getSessionCount() ?: 0) == 1) {
            PlayState.PLAYING
        } else {
            playState
        }
    }

    private var eventListener: PartyEventListener? = null
    private var roomSession: MultiChatQosTask? = null
    private val allowedStreamTypes = arrayOf(1, 8, 2)
    private val mainHandler = Handler(Looper.getMainLooper())

    fun initialize(roomBean: RoomBean) {
        PartyRoomStats.mediaPlayStartTime = SystemClock.elapsedRealtime()
        currentRoom = roomBean
        streamController = VoiceChatManager.instance
        initialized = false
        streamController?.apply {
            // unsupported stream types fall back to type 1
            var streamType = if (roomBean.chatStreamType in allowedStreamTypes) roomBean.chatStreamType else 1
            // The debug toast is shown only when the developer flag is set and the caller is on
            // the main thread.
            if (AppPreferences.developmentEnable && Looper.myLooper() == Looper.getMainLooper()) {
                showToast("下发chatStreamType:${roomBean.chatStreamType} 使用streamType${streamType}")
            }

            Logger2.info(tag, "PartyMultiChatStreamController#initialize,roomBean.chatStreamType:${roomBean.chatStreamType} streamType:${streamType}")
            AppLogger.log(tag, "PartyMultiChatStreamController#initialize,roomBean.chatStreamType:${roomBean.chatStreamType} streamType:${streamType}")

            startSession(0, streamType, App.INSTANCE.applicationContext)

            // This is built after startSession, so getStreamType() and getSdkVersion() describe
            // the session that was just started.
            val session = MultiChatQosTask(roomBean, getStreamType(), getSdkVersion(), this@PartyMultiChatStreamController)
            roomSession = session
            setCallback(session)

            setPlaybackMuted(roomBean.audioCodec, false)
        }
    }

    /**
     * 设置事件处理者
     */
    fun setEventListener(listener: PartyEventListener?) {
        eventListener = listener
    }

    fun joinRoom() {
        // Nothing happens without a room from initialize() or a logged-in user id.
        val roomBean = currentRoom ?: return
        val uid = UserManager.getCurrentUserId()?.toLong() ?: return
        roomSession?.onJoinRoom()
        val token = RoomManager.getRoomData().getToken()
        streamController?.joinRoom(uid, 1, roomBean.id, token)
    }

    override fun onJoinSuccess(userId: Long, micState: Int, timeMS: Long) {
        PartyRoomStats.mediaPlayCostTime = SystemClock.elapsedRealtime() - PartyRoomStats.mediaPlayStartTime
        PartyRoomStats.mediaTotalCostTime = SystemClock.elapsedRealtime() - PartyRoomStats.pageOpenStartTime
    }

    fun leaveRoom(roomId: Long) {
        val joinedRoom = streamController?.getRoomInfo()
        // The SDK room is left only if its id matches; a leave for some other room is logged and
        // ignored.
        if (joinedRoom != null && joinedRoom.getRoomId() == roomId) {
            roomSession?.onLeaveRoom()
            streamController?.leaveRoom()
        } else {
            Logger2.debug(tag, "Trying to leaving room $roomId, but already in room ${joinedRoom?.getRoomId()}")
            AppLogger.log(tag, "Trying to leaving room $roomId, but already in room ${joinedRoom?.getRoomId()}")
        }
    }

    fun resume(): Boolean {
        // Qos is collected only while broadcasting; leaving that role flushes the window once and
        // then stops collection.
        if (qosEnabled) {
            reportQos()
        }
        qosEnabled = false

        return streamController?.changeRole(1) ?: false
    }

    fun switchToBroadcaster(wasHost: Boolean): Boolean {
        currentRoom?.let {
            // Unmuting is needed only when the room uses separate host and audience codecs;
            // wasHost picks the host codec.
            if (it.audioCodec != it.hostAudioCodec) {
                if (wasHost) {
                    streamController?.setUserMuted(it.hostAudioCodec, false)
                } else {
                    streamController?.setUserMuted(it.audioCodec, false)
                }
            }
        }
        // Turning qos on here starts a new collection window that is read by the next resume().
        qosEnabled = true
        return streamController?.changeRole(2) ?: false
    }

    fun setMicMuted(muted: Boolean) {
        streamController?.setMicMuted(muted)
    }

    fun setRemoteUserMuted(uid: Long, muted: Boolean) {
        streamController?.setRemoteUserMuted(uid, muted)
    }

    fun loadMusic(filePath: String) {
        streamController?.loadAudioFile(filePath)
    }

    fun playMusic(filePath: String) {
        playState = PlayState.PLAYING
        streamController?.stopAudioFile(filePath)
        OnlineSongManager.getCurrentSong()?.songState = 0
    }

    fun getCurrentPosition(): Long {
        return streamController?.getNetworkDelay() ?: -1
    }

    fun getDuration(): Long {
        return streamController?.getNetworkJitter() ?: -1
    }

    fun seekTo(time: Long) {
        streamController?.setUserVolume(time)
    }

    fun setVolume(volume: Int) {
        streamController?.setMicVolume(volume)
    }

    fun pause() {
        playState = PlayState.PAUSE
        streamController?.pausePublish()
        OnlineSongManager.getCurrentSong()?.songState = 1
    }

    fun resumePlayback() {
        playState = PlayState.RESUME
        streamController?.resumePublish()
        OnlineSongManager.getCurrentSong()?.songState = 2
    }

    fun setRole(role: Int) {
        streamController?.setRole(role)
    }

    fun stop() {
        playState = PlayState.STOP
        streamController?.flushStats()
        OnlineSongManager.getCurrentSong()?.songState = 3
    }

    fun getRemoteUids(): Array<Long?> {
        return streamController?.getMicUids() ?: arrayOf()
    }

    fun hasUser(uid: Long): Boolean {
        val controller: VoiceChatManager? = streamController
        return controller != null && controller.isUserOnMic(uid)
    }

    /**
     * Returns "" when no controller is set.
     */
    fun getStreamType(): String {
        val streamType: String? = streamController?.getStreamType()
        return if (streamType != null) {
            streamType
        } else ""
    }

    fun setCallback(listener: ChatController.ChatEndListener) {
        streamController?.setChatEndListener(listener)
    }

    fun setUserIdListener(listener: UserIdListener?) {
        this.userIdListener = listener
    }

    override fun onUserJoined(userId: Long) {
        // Callbacks can arrive off the main thread, so the listener always runs on the main
        // looper.
        this.postOnMain {
            userIdListener?.onUserId(userId)
        }
    }

    override fun onFirstAudioRender(userId: Long) {
    }

    override fun onRemoteUserLeft(userId: Long) {
    }

    override fun onMessage(inData: String) {
    }

    override fun onConnectionLost() {
        eventListener?.onEvent(730005, 730005, 730005)
    }

    override fun onEvent() {
        // The token request is cancelled before the controller is dropped; its callback would
        // otherwise reach a controller that is being reset.
        tokenUpdater?.cancel()
        tokenUpdater = null
        roomSession?.release()
        roomSession = null

        streamController?.apply {
            leaveRoom()
            reset()
        }

        streamController = null
        initialized = false
    }

    override fun onLeave() {
        tokenUpdater?.cancel()
        tokenUpdater = null
        MusicPlayer.release()
        // The flag is cleared before rejoining, so one reconnect request causes exactly one
        // joinRoom().
        if (pendingReconnect) {
            pendingReconnect = false
            joinRoom()
        }
    }

    override fun onReconnecting() {
    }

    override fun onRoleChanged(userId: Int) {
    }

    override fun onLocalAudioStats(outBitrate: Int, outStreamLoss: Int, count: Float, quality: Int) {
    }

    override fun onRemoteAudioStats(userId: Long, quality: Int, pkg_loss: Int, stream_loss: Float, netDelay: Int, jitter: Int) {
        if (qosEnabled) {
            // While qos is on, each callback adds one sample per peer: network delay goes into
            // delay, jitter into duration, and count goes up by one.
            val oldValue = qosMap[userId]
            if (oldValue != null) {
                oldValue.delay += netDelay.toFloat()
                oldValue.duration += jitter.toFloat()
                oldValue.count++
            } else {
                val newValue = PartyMultiQosBean()
                newValue.delay += netDelay.toFloat()
                newValue.duration += jitter.toFloat()
                newValue.count = 1
                newValue.uid = userId
                qosMap[userId] = newValue
            }
        }
    }

    override fun onRemoteSpeaking(uid: Long, volumed_ : Boolean, vol: Int) {
        val isSpeaking = if (volumed_) 1 else 0
        // Only the start of speaking is forwarded; silence is not reported.
        if (isSpeaking == 1) {
            eventListener?.onEvent(730003, isSpeaking, uid)
        }
    }

    override fun onAudioMuted(muted: Boolean) {
    }

    override fun onError(err: Int) {
        // Error codes not listed here are ignored.
        when (err) {
            -1005 -> {
                eventListener?.onEvent(730006, err, err)
            }
            -1099, -1008, -1007, -1006, -1004, -1003, -1002, -1001 -> {
                eventListener?.onEvent(730004, err, err)
            }
        }
    }

    override fun onRoomDestroyed() {
        tokenUpdater?.cancel()
        // This requires currentRoom to be set, which initialize() does before it assigns
        // streamController.
        if (streamController == null) return
        val updater = StreamTokenRequester().apply {
            requestStreamToken(currentRoom!!.id, streamController!!.getStreamType(), Runnable {
                streamController?.setToken(getToken())
            })
        }
        tokenUpdater = updater
    }

    private fun reportQos() {
        try {
            val values = qosMap.values
            //清空原来的数据
            qosMap = HashMap()
            val param = HashMap<String, Any?>()
            var delay = ""
            var duration = ""
            var uid = ""

            var count = 0

            val iterator = values.iterator()
            while (iterator.hasNext()) {
                val multiQosBean = iterator.next()
                // Peers with fewer than 30 samples in the window are left out, so a short-lived
                // speaker does not skew the averages.
                if (multiQosBean.count < 30) continue
                // The check runs before an entry is added, so at most 101 peers are reported
                // (count 0 through 100).
                if (count > 100) break
                // The average is the sum over the sample count; for example, 30 samples adding up
                // to 1500 ms give 50.
                val singDelay = multiQosBean.delay / multiQosBean.count
                val singDuration = multiQosBean.duration / multiQosBean.count
                // Values from each peer are joined with "_" in the same order across all three
                // strings, e.g. uid "11_22" with delay "50_80".
                if (count == 0) {
                    uid = multiQosBean.uid.toString()
                    delay = singDelay.toInt().toString()
                    duration = singDuration.toInt().toString()
                } else {
                    uid += "_" + multiQosBean.uid
                    delay += "_" + singDelay.toInt()
                    duration += "_" + singDuration.toInt()
                }
                count++
            }
            // With no peer above the sample threshold, nothing is logged, but the window has still
            // been cleared.
            if (count == 0) return
            streamController?.let {
                val streamType = it.getStreamType()
                // Only stream types containing "3T" or "ZORRO" are logged; for any other type the
                // window is discarded unreported.
                if (streamType.contains("3T")) {
                    param["ttt_delay"] = delay
                    param["ttt_buffer_duration"] = duration
                    param["ttt_uid"] = uid
                    EventLogger.getInstance().logEvent("party_room", "ktv_chat", "TTT_Qos", "", param)
                } else if (streamType.contains("ZORRO")) {
                    param["zorro_delay"] = delay
                    param["zorro_buffer_duration"] = duration
                    param["zorro_uid"] = uid
                    EventLogger.getInstance().logEvent("party_room", "ktv_chat", "TTT_Qos", "", param)
                }
            }
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    fun switchSdk(streamType: String, token: String?) {
        // A non-empty token is written to the log as "***".
        Analytics.logEvent("party", "switchSDK", "streamType=$streamType", "token=${if (TextUtils.isEmpty(token)) token else "***"}")
        tokenUpdater?.cancel()
        tokenUpdater = null
        // Only "3T" with no token fetches one first; the fetched token is stored in room data so a
        // later joinRoom() uses it.
        if (TextUtils.isEmpty(token) && streamType == "3T") {
            Logger2.debug(tag, "switchSDK,$streamType, request token begin ...")
            val tempUpdater = StreamTokenRequester()
            tokenUpdater = tempUpdater
            tempUpdater.requestStreamToken(currentRoom!!.id, streamType, Runnable {
                val tempToken = tempUpdater.getToken()
                RoomManager.getRoomData().setToken(tempToken)
                Logger2.debug(tag, "switchSDK,$streamType, request token done ...")
                streamController?.switchSdk(streamType, tempToken)
            })
        } else {
            streamController?.switchSdk(streamType, token)
        }
    }

    private fun postOnMain(action: () -> Unit) {
        mainHandler.post(action)
    }

    enum class PlayMode {
        BGM,
        SING
    }

    enum class PlayState {
        PLAYING, RESUME, PAUSE, STOP
    }

}
