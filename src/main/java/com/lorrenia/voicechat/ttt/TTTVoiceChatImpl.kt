/*
 * Adapts an RTC engine to the VoiceChat interface for audio-only rooms, and routes the engine's
 * events to a VoiceChatCallback. Callers set the desired membership (userId, role, roomId,
 * connected), while engine callbacks write the actual membership into stat. A main-thread timer
 * started on each join success compares the two and rejoins or resets the role until they agree,
 * giving up after too many mismatched ticks. When the local actual role becomes 2, a
 * ChatController is created for recording and background music; otherwise it is destroyed. Calls
 * must go initSdk, then setCallback (initSdk clears the callback and setCallback registers the
 * handler on the new engine), then joinRoom.
 */
package com.lorrenia.voicechat.ttt

import android.content.Context
import android.os.Handler
import android.os.Looper
import com.lorrenia.common.utils.Analytics
import com.lorrenia.framework.log.EventLogger
import com.lorrenia.quasato.audio.effect.AudioEffectType
import com.lorrenia.quasato.controller.ChatAudioController
import com.lorrenia.quasato.controller.ChatController
import com.lorrenia.quasato.controller.VocalChallengeController
import com.lorrenia.quasato.general.audio.AudioInfoProvider
import com.lorrenia.quasato.general.recorder.effect.RecordDataUtils
import com.lorrenia.voicechat.VoiceChat
import com.lorrenia.voicechat.VoiceChatCallback
import com.lorrenia.voicechat.core.VoiceLogger
import com.lorrenia.voicechat.core.VoiceUserState
import com.wushuangtech.bean.LocalAudioStats
import com.wushuangtech.bean.RemoteAudioStats
import com.wushuangtech.bean.RtcStats
import com.wushuangtech.library.Constants
import com.wushuangtech.wstechapi.TTTRtcEngine
import com.wushuangtech.wstechapi.TTTRtcEngineEventHandler

class TTTVoiceChatImpl : TTTRtcEngineEventHandler(), VoiceChat {

    //醒目音视频SDK
    private var rtcEngine: TTTRtcEngine? = null

    private var callback: VoiceChatCallback? = null

    //伴奏与录制控制
    private var recordController: ChatController? = null

    private var context: Context? = null

    //音频编码
    private var audioCodec = 0

    //音频高品质模式
    private var highQuality = false

    private var userId = 0L

    private var roomId = 0L

    private var role: Int = 0

    /**
     * Role passed to the last joinChannelWithConfig; onJoinChannelSuccess copies it into stat,
     * because that callback gives no role.
     */
    private var pendingRole: Int = 0

    /**
     * Desired connection flag, set true by joinRoom and false only by clearJoinInfo;
     * isStateConsistent compares it with stat.isConnected.
     */
    private var connected = false

    private var token: String? = null

    //用于计费
    private var chargeStartTime = 0L

    /**
     * Mismatched reconnect ticks since the timer was last started or stopped; consistent ticks do
     * not reset it.
     */
    private var reconnectCount: Int = 0

    private var voiceMuted = false

    private val TAG = "TTTVoiceChatImpl"

    //业务场景类型，-1 表示未初始化
    private var mode = -1
    //当前业务流状态信息
    private var stat = VoiceUserState(1)

    /**
     * Remote and local uids currently known as role 2; only the keys are read.
     */
    private var broadcasterUids: MutableMap<Long, Int> = HashMap()

    private val reconnectIntervalMs = 5000L

    /**
     * Bound to the main looper, so reconnectTask and reconnect always run on the main thread.
     */
    private val mainHandler = Handler(Looper.getMainLooper())

    private val maxReconnectCount = 5

    //流通信模式
    private var communicationMode = true

    override fun initSdk(mode: Int, context: Context): Boolean {
        // Tears down any previous engine, room and callback first, so calling initSdk again starts
        // from a clean state.
        destroySdk()

        this.context = context
        this.mode = mode
        // Only mode 0 starts in communication mode; this flag picks audio mode type 16001 (true)
        // or 16002 (false).
        communicationMode = (0 == this.mode)

        //初始化醒目音视频SDK
        rtcEngine = TTTRtcEngine.create(context.applicationContext, "YOUR_TTT_APP_ID", null, 5)
        VoiceLogger.logStreamTagged(TAG, "init sdk: ${getStreamType()}, ${getSdkVersion()}, mode: $mode")
        Analytics.logEvent("party", "initSDK_3T", "mode=$mode")
        return rtcEngine != null
    }

    private fun saveJoinInfo(userId: Long, role: Int, roomId: Long, connected: Boolean) {
        this.userId = userId
        this.role = role
        this.roomId = roomId
        this.connected = connected
    }

    private fun clearJoinInfo() {
        this.userId = 0L
        this.role = 0
        this.roomId = 0L
        this.connected = false
    }

    private fun syncRoomState(uid: Long, role: Int, roomId: Long, connected: Boolean) {
        stat.uid = uid
        stat.role = role
        stat.roomId = roomId
        stat.isConnected = connected
    }

    private fun resetRoomState() {
        stat.isConnected = false
        broadcasterUids.clear()
        stat.reset()
    }

    /**
     * True when the desired join info matches the actual stat; uid is not compared.
     */
    private fun isStateConsistent() = connected == stat.isConnected
            && role == stat.role
            && roomId == stat.roomId

    override fun destroySdk() {
        VoiceLogger.logStreamTagged(TAG, "destroy sdk")
        Analytics.logEvent("party", "destroySDK_3T")
        // Leaving runs before resetRoomState so the charging report in leaveRoomInternal still
        // reads the uid and roomId in stat.
        leaveRoomInternal()
        // The handler is detached before the engine is destroyed, so room state is reset here
        // directly instead of waiting for onLeaveChannel.
        rtcEngine?.setTTTRtcEngineEventHandler(null)
        resetRoomState()
        TTTRtcEngine.destroy()
        rtcEngine = null
        callback = null
        mode = -1
    }

    private fun startReconnectTimer() {
        // Stopping first also zeroes reconnectCount, so each join success gives a fresh budget of
        // attempts.
        stopReconnectTimer()
        // The first check runs 500 ms after join success; every later one runs reconnectIntervalMs
        // apart.
        mainHandler.postDelayed(reconnectTask, 500L)
    }

    private fun stopReconnectTimer() {
        reconnectCount = 0
        mainHandler.removeCallbacks(reconnectTask)
    }

    private fun stopRecord() {
        recordController?.destroy()
        recordController = null
    }

    /**
     * Replaces any existing controller, applies pitch, tempo, volume and latency, then starts
     * recording; returns 0 on success, and any other value destroys the controller.
     */
    private fun startRecord(context: Context?, isCommunicationMode: Boolean): Int {
        if (null != recordController) {
            recordController?.destroy()
            recordController = null
        }
        when (mode) {
            0 -> {
                recordController = ChatAudioController()
            }
            1 -> {
                recordController = VocalChallengeController()
            }
            else -> { }
        }

        // voiceMuted is kept across controllers so a controller created after setVoiceMute still
        // gets the chosen pitch.
        if (voiceMuted) {
            recordController?.setPitch(1)
        } else {
            recordController?.setPitch(0)
        }
        recordController?.setTempo(1)
        recordController?.setVolume(2, 80)
        recordController?.setVolume(1, 30)
        recordController?.selectTrack(50)

        val recordDataUtils = RecordDataUtils.getInstance()
        var ntp = recordDataUtils.getControlLatencyAdjust()
        //-9999 表示未设置，改用默认值
        if (-9999 == ntp) {
            ntp = RecordDataUtils.getInstance().getDefaultLatency().toInt()
        }

        recordController?.setUseFixedRate(true)
        var startRet = recordController?.startRecording(
                context,
                AudioInfoProvider.getSystemAudioInfo(),
                ntp.toDouble(), isCommunicationMode) ?: 0
        VoiceLogger.logStreamTagged(TAG, "startRecord ret:$startRet isVoiceMute:$voiceMuted")
        Analytics.logEvent("party", "startRecord_3T", "ret=$startRet", "isCommunicationMode=$isCommunicationMode", "isVoiceMute=$voiceMuted")
        if (startRet != 0) {
            stopRecord()
        } else {
            recordController?.setEffectType(AudioEffectType.NONE)
            callback?.onAudioStart()
        }
        return startRet
    }

    /**
     * Starts recording only when the actual local role is 2; every other role stops recording and
     * reports 0, so only startRecord can produce a nonzero result.
     */
    private fun setRecordState(isCommunicationMode: Boolean): Int {
        VoiceLogger.logStreamTagged(TAG, "set record state: $role, ${stat.role}")
        Analytics.logEvent("party", "setRecordState_3T", "role=${stat.role}")
        return when (stat.role) {
            //主播
            2 -> {
                startRecord(context, isCommunicationMode)
            }
            else -> {
                stopRecord()
                0
            }
        }
    }

    override fun setCallback(callback: VoiceChatCallback) {
        VoiceLogger.logStreamTagged(TAG, "set callback: $callback")
        this.callback = callback
        rtcEngine?.setTTTRtcEngineEventHandler(this)
    }

    override fun setAudioCodec(audioCodec: Int, highQuality: Boolean) {
        VoiceLogger.logStreamTagged(TAG, "set audio codec: $audioCodec, highQuality: $highQuality")
        this.audioCodec = audioCodec
        this.highQuality = highQuality
    }

    /**
     * Applies a codec change mid-call only when the values differ, the actual state is connected,
     * and stat.role is 1; in every other case nothing is stored and the values set by
     * setAudioCodec stay in place.
     */
    override fun setAudioParameter(audioCodec: Int, highQuality: Boolean) {
        if (this.audioCodec == audioCodec && this.highQuality == highQuality) return
        if (!stat.isConnected || stat.role != 1) return

        VoiceLogger.logStreamTagged(TAG, "change audio codec: ${this.audioCodec} -> $audioCodec, " +
                "highQuality: ${this.highQuality} -> $highQuality")
        this.audioCodec = audioCodec
        this.highQuality = highQuality
        rtcEngine?.setPreferAudioCodec(toAudioCodec(audioCodec), 31)
    }

    /**
     * Returns false without joining when the desired and actual state already match, that is,
     * already connected to this room in this role.
     */
    override fun joinRoom(userId: Long, role: Int, roomId: Long, token: String?): Boolean {
        VoiceLogger.logStreamTagged(TAG, "join channel: uid: $userId, role: $role, roomId: $roomId, " +
                "mRoomId: ${stat.roomId}, connected: ${stat.isConnected}")
        Analytics.logEvent("party", "joinRoom_3T", "uid=$userId", "role=$role", "roomId=$roomId")
        // The desired state is saved before the check, so even when the join call fails the
        // reconnect timer keeps trying to reach it once a join has succeeded.
        saveJoinInfo(userId, role, roomId, true)
        if (isStateConsistent()) return false

        val result = joinChannelWithConfig(userId, roomId, role, token)
        // A null result means no engine exists, and it is treated as success just like 0.
        return null == result || 0 == result
    }

    /**
     * Configures the engine for audio-only communication and joins; returns the engine's
     * joinChannel result, or null when no engine exists.
     */
    private fun joinChannelWithConfig(userId: Long, roomId: Long, role: Int, token: String?): Int? {

        Analytics.logEvent("party", "joinChannelWithConfig_3T", "uid=$userId", "roomId=$roomId", "role=$role", "token=${maskToken(token)}")
        rtcEngine?.setChannelProfile(Constants.CHANNEL_PROFILE_COMMUNICATION)
        rtcEngine?.enableAudio()
        rtcEngine?.disableVideo()
        rtcEngine?.enableAudioVolumeIndication(300, 3) // 语音回调
        // OPUS 编码时设置首选音频编码
        if (audioCodec == 1) {
            rtcEngine?.setPreferAudioCodec(toAudioCodec(audioCodec), 31)
        }
        VoiceLogger.logStreamTagged(TAG, "audio codec: $audioCodec, audio high quality: $highQuality")
        pendingRole = role
        // Every join unmutes the SDK's local stream, whatever stat.isMute held before.
        rtcEngine?.muteLocalAudioStream(false)
        rtcEngine?.setClientRole(toClientRole(role), "")

        if (communicationMode) {
            rtcEngine?.setAudioModeType(16001)
        } else {
            rtcEngine?.setAudioModeType(16002)
        }

        // Saved so that reconnect and changeRole can rejoin with the same token; renewToken does
        // not update it.
        this.token = token

        val finalToken = token ?: ""
        VoiceLogger.logStreamTagged(TAG, "joinChannel,room:$roomId,uid:$userId,token:${maskToken(finalToken)}")
        return rtcEngine?.joinChannel(finalToken, roomId.toString(), userId)
    }

    override fun leaveRoom() {
        VoiceLogger.logStreamTagged(TAG, "leave channel")
        Analytics.logEvent("party", "leaveRoom_3T")
        leaveRoomInternal()
    }

    /**
     * Shared by leaveRoom, destroySdk, reconnect and reconnectServerTimeout; it stops the timer
     * and charging before leaving and clears only the desired state, while stat is reset when
     * onLeaveChannel arrives.
     */
    private fun leaveRoomInternal() {
        musicFilePath = ""
        stopRecord()
        stopReconnectTimer()
        toggleCharging(false)
        rtcEngine?.setAudioModeType(16002)
        rtcEngine?.leaveChannel()
        clearJoinInfo()
    }

    /**
     * Reposts itself before calling reconnect, so a leaveRoomInternal inside reconnect removes
     * that pending post and the loop ends.
     */
    private val reconnectTask = object : Runnable {
        override fun run() {
            mainHandler.postDelayed(this, reconnectIntervalMs)
            reconnect()
        }
    }

    /**
     * Moves actual state toward desired state on each tick: it rejoins for a different room or a
     * disconnected state, and resets the client role for the same room with a different role.
     * Example: the counter passes 5 on the sixth mismatched tick, about 25.5 s after join success
     * if every tick mismatches, and then it leaves and reports onConnectionLost.
     */
    fun reconnect() {
        if (isStateConsistent()) {
            return
        }

        reconnectCount++
        if (reconnectCount > maxReconnectCount) {
            leaveRoomInternal()
            callback?.onConnectionLost()
            return
        }

        VoiceLogger.logStreamTagged(TAG, "reconnect: roomId: [${stat.roomId}->$roomId], " +
                "role: [${stat.role}->$role], connected: [${stat.isConnected}->$connected]")

        if (roomId != stat.roomId) {
            if (stat.isConnected) {
                // Leaves the old channel before joining the new one, but only when the engine
                // reports a live connection.
                rtcEngine?.leaveChannel()
            }
            joinChannelWithConfig(userId, roomId, role, token)
        } else if (!stat.isConnected) {
            joinChannelWithConfig(userId, roomId, role, token)
        } else {
            if (role != stat.role) {
                Analytics.logEvent("party", "setClientRole_3T", "role=$role")
                rtcEngine?.setClientRole(toClientRole(role), "")
            }
        }
    }

    override fun getVoiceChatStat(): VoiceUserState {
        VoiceLogger.logStreamTagged(TAG, "VoiceChatStat: $stat")
        // Returns the live instance that the callbacks mutate, so callers see later changes.
        return stat
    }

    /**
     * Builds a new object from the desired fields, so it reflects requested values rather than
     * confirmed ones.
     */
    override fun getStatSnapshot(): VoiceUserState {
        return VoiceUserState(1).apply {
            uid = userId
            roomId = this@TTTVoiceChatImpl.roomId
            role = this@TTTVoiceChatImpl.role
        }
    }

    /**
     * Returns -3 when no room has been joined, 0 when there is nothing to do or the change is
     * deferred, 1 when the role change was sent, and -1 when setClientRole fails or no engine
     * exists.
     */
    override fun changeRole(role: Int): Int {
        Analytics.logEvent("party", "changeRole_3T", "role=$role", "mRole=${this.role}", "roomId=$roomId", "mUserId=$userId")
        if (this.role == 0 || roomId == 0L || userId == 0L) {
            Analytics.logEvent("party", "changeRole_3T", "roleState=-3")
            return -3
        }
        if (stat.isConnected && role == stat.role) {
            Analytics.logEvent("party", "changeRole_3T", "roleState=0")
            return 0
        }
        if (this.role == role) {
            Analytics.logEvent("party", "changeRole_3T", "role=$role", "roleState=0")
            return 0
        }
        // The desired role is updated before any engine call, so when the actual state is
        // disconnected the reconnect timer applies it later and 0 is returned.
        this.role = role
        if (connected) {
            if (!stat.isConnected) {
                return 0
            }
            Analytics.logEvent("party", "setClientRole_3T", "role=$role")
            val ret = rtcEngine?.setClientRole(toClientRole(role), "") ?: -1
            return if (0 == ret) {
                1
            } else {
                -1
            }
        } else {
            joinChannelWithConfig(userId, roomId, this.role, token)
            return 1
        }
    }

    override fun muteLocalAudio(muted: Boolean) {
        VoiceLogger.logStreamTagged(TAG, "mute local audio: ${stat.isMute} -> $muted")
        Analytics.logEvent("party", "muteLocalAudio_3T", "mute=$muted")
        // Deduplicates against the actual mute flag so callback.onAudioMuted fires only on a real
        // change.
        if (stat.isMute == muted) {
            return
        }

        stat.isMute = muted
        rtcEngine?.muteLocalAudioStream(muted)
        callback?.onAudioMuted(muted)
    }

    override fun muteRemoteAudio(userId: Long, muted: Boolean) {
        Analytics.logEvent("party", "muteRemoteAudio_3T", "uid=$userId", "mute=$muted")
        VoiceLogger.logStreamTagged(TAG, "mute remote audio: userId: $userId, $muted")
        rtcEngine?.muteRemoteAudioStream(userId, muted)
    }

    override fun getBusinessMode(): Int {
        return mode
    }

    override fun getSdkVersion(): String? {
        return rtcEngine?.version
    }

    override fun getAudioSpeakers(): Array<Long> {
        return rtcEngine?.audioSpeakers ?: arrayOf()
    }

    override fun kickUser(uid: Long): Boolean {
        Analytics.logEvent("party", "kickChannelUser_3T", "uid=$uid")
        // False when no engine exists, as well as when the engine refuses the kick.
        return rtcEngine?.kickChannelUser(uid) == true
    }

    /**
     * Tracks the path last passed to playBackgroundMusic; it is cleared on stop and on leaving the
     * room.
     */
    private var musicFilePath = ""

    override fun loadBackgroundMusic(filePath: String) {
        recordController?.setDataSource(filePath)
    }

    override fun playBackgroundMusic(filePath: String) {
        musicFilePath = filePath
        recordController?.startPlayback(filePath)
    }

    /**
     * Kept here because the controller is recreated on each recording start; the getter returns
     * this value even without a controller.
     */
    private var recordVolume = 50

    override fun setMusicVolume(volume: Int) {
        recordVolume = volume
        recordController?.selectTrack(volume)
    }

    override fun getMusicVolume(): Int {
        return recordVolume
    }

    override fun stopBackgroundMusic() {
        musicFilePath = ""
        recordController?.pause()
    }

    override fun pauseBackgroundMusic() {
        recordController?.resume()
    }

    override fun resumeBackgroundMusic() {
        recordController?.stop()
    }

    /**
     * -1 stands for no controller, and the duration getter below uses the same convention.
     */
    override fun getBackgroundMusicPosition() = recordController?.getPosition() ?: -1L

    override fun getBackgroundMusicDuration() = recordController?.getDuration() ?: -1L

    override fun setBackgroundMusicPosition(position: Long) {
        VoiceLogger.logStreamTagged(TAG, "setBackgroundMusicPosition position:$position")
        recordController?.seekTo(position)
    }

    override fun getBackgroundMusicFilePath(): String {
        VoiceLogger.logStreamTagged(TAG, "getBackgroundMusicFilePath musicFilePath:$musicFilePath")
        return musicFilePath
    }

    override fun setVoiceMute(mute: Int) {
        Analytics.logEvent("party", "setVoiceMute_3T", "mute=$mute", "objIsEmpty=${recordController == null}")
        VoiceLogger.logStreamTagged(TAG, "setVoiceMute mute:$mute objIsEmpty:${recordController == null}")
        // Only 1 counts as muted, but the raw value goes to setPitch, so startRecord normalises it
        // to 1 or 0 later.
        voiceMuted = (mute == 1)
        recordController?.setPitch(mute)
    }

    /**
     * Attaches only to the current controller; a controller created later by startRecord does not
     * get the listener.
     */
    override fun setMusicListener(listener: ChatController.ChatEndListener) {
        recordController?.setChatEndListener(listener)
    }

    override fun backgroundMusicIsPlaying(): Int {
        VoiceLogger.logStreamTagged(TAG, "backgroundMusicIsPlaying IN")
        val ret = recordController?.getPlayStatus() ?: 0
        VoiceLogger.logStreamTagged(TAG, "backgroundMusicIsPlaying OUT ret=$ret")
        return ret
    }

    override fun renewToken(token: String) {
        // -999 marks that no engine existed; the result is only logged.
        val reulst = rtcEngine?.renewToken(token) ?: -999
        VoiceLogger.logStreamTagged(TAG, "updateStreamToken:${maskToken(token)},ret:$reulst")
        Analytics.logEvent("party", "updateStreamToken_3T", "token=${maskToken(token)}", "code=$reulst")
    }

    //日志中不输出密钥原文
    private fun maskToken(token: String?): String {
        // null or empty becomes an empty string, and any other token becomes "***".
        return if (token.isNullOrEmpty()) "" else "***"
    }

    /**
     * start stores the time in whole seconds; stop reports and clears only when a start time is
     * set, so a second stop does nothing.
     */
    private fun toggleCharging(start: Boolean) {
        if (start) {
            chargeStartTime = System.currentTimeMillis() / 1000
        } else {
            if (chargeStartTime == 0L) {
                return
            }
            reportCharging()
            resetChargeTime()
        }
    }

    private fun reportCharging() {
        val endTime = System.currentTimeMillis() / 1000
        VoiceLogger.logStreamTagged(TAG, "update charging info: [${endTime}-$chargeStartTime=${endTime - chargeStartTime}], ${stat.uid}, ${stat.roomId}")
        val pairs: MutableMap<String, Any?> = HashMap()
        pairs["user_id"] = stat.uid
        pairs["room_id"] = stat.roomId
        pairs["call_type"] = "audio"
        pairs["start_time"] = chargeStartTime
        pairs["end_time"] = endTime
        // Example: a start of 1000 and an end of 1090 report 90 seconds.
        pairs["total_audio_time"] = endTime - chargeStartTime
        pairs["business_mode"] = mode
        pairs["stream_type"] = getStreamType()
        pairs["sdk_version"] = getSdkVersion()
        EventLogger.getInstance().logEvent("party_room", "ktv_chat", "expense", null, pairs)
    }

    private fun resetChargeTime() {
        chargeStartTime = 0L
    }

    //回调
    //======================================================================================

    /**
     * 当该客户端发起加入频道时会触
     *
     * @param channel 所要加入的频道名称。
     * @param uid     分配的uid，如果joinChannel时指定了，则返回该指定uid，如果未指定，则由服务器生成。
     */
    override fun onJoinChannelSuccess(channel: String?, uid: Long) {
        super.onJoinChannelSuccess(channel, uid)
        Analytics.logEvent("party", "onJoinChannelSuccess_3T", "channel=$channel", "uid=$uid")
        VoiceLogger.logStreamTagged(TAG, "onJoinChannelSuccess: channel: " +
                "$channel, uid: $uid, mUserId: $userId")

        // Digit-only channel names become the actual roomId, for example "1234" gives 1234; any
        // other name keeps the desired roomId.
        val nextRoomId = if (channel != null && isNumeric(channel)) {
            val channelId = channel.toLong()
            channelId
        } else {
            roomId
        }

        syncRoomState(uid, pendingRole, nextRoomId, true)
        // pendingRole is converted to a client role because updateBroadcaster applies toRole;
        // pendingRole 2 gives 2 and is stored, while 1 gives 3 and is not.
        updateBroadcaster(uid, toClientRole(pendingRole))
        toggleCharging(true)

        // When recording fails to start, communicationMode is flipped, the matching audio mode
        // type is set, and recording is retried once; the retry's result is not checked. Example:
        // true fails, becomes false, 16002 is set, and the retry runs.
        if (0 != setRecordState(communicationMode)) {
            communicationMode = (!communicationMode)
            if (communicationMode) {
                rtcEngine?.setAudioModeType(16001)
            } else {
                rtcEngine?.setAudioModeType(16002)
            }
            setRecordState(communicationMode)
        }

        // Starting the timer after stat is synced lets the first check see the joined state.
        startReconnectTimer()
        callback?.onJoinSuccess(uid, pendingRole, nextRoomId)
    }

    private fun isNumeric(str: String): Boolean {
        // Accepts one or more ASCII digits and nothing else, so an empty or signed string fails.
        return str.matches("^[0-9]+$".toRegex())
    }

    /**
     * 本地用户离开频道的回调。
     *
     * @param stats 提供该次通话连接的时长等信息。
     */
    override fun onLeaveChannel(stats: RtcStats?) {
        super.onLeaveChannel(stats)
        VoiceLogger.logStreamTagged(TAG, "onLeaveChannel")
        Analytics.logEvent("party", "onLeaveChannel_3T")
        stopRecord()
        // Clears stat and the broadcaster map, so the next reconnect tick sees a mismatch if a
        // room is still desired.
        resetRoomState()
        callback?.onLeave()
    }

    /**
     * 远端用户加入频道的回调。
     *
     * @param uid      加入频道的用户uid。
     * @param identity 远端用户身份。
     * @param video    远端用户是否开启了视频流。
     */
    override fun onUserJoined(uid: Long, identity: Int, video: Boolean) {
        super.onUserJoined(uid, identity, video)
        Analytics.logEvent("party", "onUserJoined_3T", "uid=$uid", "identity=$identity", "video=$video")
        VoiceLogger.logStreamTagged(TAG, "onUserJoined: userId: $uid, role: ${toRole(identity)}, " +
                "isEnableVideo: $video")
        // identity is a client role, so both 1 and 2 count as role 2 here and in
        // updateBroadcaster.
        if (2 == toRole(identity)) {
            callback?.onRemoteUserJoined(uid)
        }
        updateBroadcaster(uid, identity)
    }

    /**
     * 当有用户离开频道，触发该回调。
     *
     * @param uid    离开频道的用户uid。
     * @param reason 离开原因。
     */
    override fun onUserOffline(uid: Long, reason: Int) {
        super.onUserOffline(uid, reason)
        Analytics.logEvent("party", "onUserOffline_3T", "uid=$uid", "reason=$reason")
        VoiceLogger.logStreamTagged(TAG, "onUserOffline: userId: $uid, reason: $reason")
        // Only users tracked as role 2 produce onRemoteUserLeft; the removal after it keeps the
        // map in step.
        if (broadcasterUids.containsKey(uid)) {
            callback?.onRemoteUserLeft(uid)
        }
        // 3 maps through toRole to 1, so this always removes the uid.
        updateBroadcaster(uid, 3)
    }

    /**
     * 远端用户改变了身份
     *
     * @param uid      该用户uid。
     * @param userRole 该用户身份。
     */
    override fun onUserRoleChanged(uid: Long, userRole: Int) {
        super.onUserRoleChanged(uid, userRole)
        Analytics.logEvent("party", "onUserRoleChanged_3T", "uid=$uid", "userRole=$userRole")
        VoiceLogger.logStreamTagged(TAG, "onUserRoleChanged: userId:$uid, role: ${toRole(userRole)}")
        updateBroadcaster(uid, userRole)
        // Remote role changes only update the broadcaster map; the local uid also updates
        // stat.role and recording.
        if (uid != stat.uid) {
            return
        }
        callback?.onRoleChanged(toRole(userRole))
        // stat.role is taken only from the local user's role change events, and recording follows
        // that value.
        stat.role = toRole(userRole)

        if (0 != setRecordState(communicationMode)) {
            communicationMode = (!communicationMode)
            if (communicationMode) {
                rtcEngine?.setAudioModeType(16001)
            } else {
                rtcEngine?.setAudioModeType(16002)
            }
            setRecordState(communicationMode)
        }
    }

    /**
     * Expects client role values: 1 or 2 adds the uid, and anything else removes it if present.
     */
    private fun updateBroadcaster(uid: Long, role: Int) {
        if (2 == toRole(role)) {
            broadcasterUids[uid] = 1        // 主播
        } else if (broadcasterUids.containsKey(uid)) {
            broadcasterUids.remove(uid)     // 观众或未知
        }
    }

    /**
     * SDK 提醒需要更新密钥
     */
    override fun onRequestChannelKey() {
        Analytics.logEvent("party", "onRequestChannelKey")
        callback?.onRoomDestroyed()
    }

    /**
     * SDK运行时遇到的错误代码
     *
     * @param error 错误代码
     */
    override fun onError(error: Int) {
        super.onError(error)
        Analytics.logEvent("party", "onError_3T", "error=$error")
        VoiceLogger.logStreamTagged(TAG, "onError: ${toErrorCode(error)}")
        callback?.onError(toErrorCode(error))
    }

    /**
     * 当连接中断时的回调
     */
    override fun onConnectionLost() {
        super.onConnectionLost()
        Analytics.logEvent("party", "onConnectionLost_3T")
        VoiceLogger.logStreamTagged(TAG, "onConnectionLost")
    }

    /**
     * 重连服务器超时结束时的回调。
     */
    override fun reconnectServerTimeout() {
        super.reconnectServerTimeout()
        Analytics.logEvent("party", "reconnectServerTimeout_3T")
        VoiceLogger.logStreamTagged(TAG, "reconnectServerTimeout")
        // Leaving stops the reconnect timer before the caller is told the connection is lost.
        leaveRoomInternal()
        callback?.onConnectionLost()
    }

    /**
     * 报告说话人的音量。
     *
     * @param userID 说话人的用户 ID。
     * @param audioLevel 说话人的音量。
     */
    override fun onAudioVolumeIndication(userID: Long, audioLevel: Int, audibleCount: Int) {
        super.onAudioVolumeIndication(userID, audioLevel, audibleCount)
        // Example: level 1 with audibleCount 800 counts as speaking, while level 2 with
        // audibleCount 100 does not.
        var speaking = if(audioLevel > 2 || audibleCount > 700){
            true
        }else{
            false
        }
        callback?.onRemoteSpeaking(userID, speaking, audioLevel)
    }

    /**
     * 当第一次收到远端流是解码回调
     * @param uid 远端流的uid
     */
    override fun onFirstRemoteAudioDecoded(uid: Long) {
        super.onFirstRemoteAudioDecoded(uid)
        Analytics.logEvent("party", "onFirstRemoteAudioDecoded_3T")
        VoiceLogger.logStreamTagged(TAG, "onFirstRemoteAudioFrameComing: $uid")
        callback?.onFirstAudioRender(uid)
    }

    /**
     * 远端音频质量回调
     *
     * @param remoteAudioStats 远端音频质量监测信息
     */
    override fun onRemoteAudioStats(remoteAudioStats: RemoteAudioStats?) {
        if (remoteAudioStats != null) {
            // The receive loss rate is divided by 16384, so a raw 8192 is reported as 0.5.
            callback?.onRemoteAudioStats(remoteAudioStats.uid, toAudioCodecType(remoteAudioStats.audioCodec),
                    remoteAudioStats.receivedBitrate, remoteAudioStats.getmReceiveLoseRate() / 16384.0f,
                    remoteAudioStats.getmDelayMs(), remoteAudioStats.getmBufferDuration())
        }
        super.onRemoteAudioStats(remoteAudioStats)
    }

    override fun onLocalAudioStats(localAudioStats: LocalAudioStats?) {
        super.onLocalAudioStats(localAudioStats)

        if (localAudioStats != null) {
            // The last two arguments are always passed as 0F and 0.
            callback?.onLocalAudioStats(localAudioStats.getmEncodeBitrate(), localAudioStats.sentBitrate, 0F, 0)
        }
    }

    /**
     * 本地发流质量回调。
     *
     * @param rtcStats 本地发流质量监测信息
     */
    override fun onRtcStats(rtcStats: RtcStats?) {
        super.onRtcStats(rtcStats)
    }

    override fun onReceiveAudioLyric(uid: Long, lyric: String?) {
        super.onReceiveAudioLyric(uid, lyric)
        callback?.onMessage(lyric ?: "")
    }

    override fun getUserId(): Long {
        return userId
    }

    override fun getRole(): Int {
        return role
    }

    override fun getRoomId(): Long {
        return roomId
    }

    override fun getStreamType(): String {
        return "3T"
    }

    override fun isLocalAudioMuted() = stat.isMute

    override fun isVoiceMuted() = voiceMuted

    //转换
    //======================================================================================

    private fun toAudioCodec(channelAudioCodec: Int): Int {
        // 1 maps to 5, and every other value maps to 2.
        return when (channelAudioCodec) {
            1 -> {
                5
            }
            else -> {
                2
            }
        }
    }

    private fun toAudioCodecType(audioCodecType: Int): Int {
        // Only 1 passes through; every other value becomes 0.
        return when (audioCodecType) {
            1 -> {
                1
            }
            else -> {
                0
            }
        }
    }

    /**
     * Only 2 maps to 2; 1 and every unknown value map to 3.
     */
    private fun toClientRole(channelRole: Int): Int {
        return when (channelRole) {
            //观众
            1 -> {
                3
            }
            //主播
            2 -> {
                2
            }
            else -> {
                3
            }
        }
    }

    /**
     * Both 1 and 2 map to role 2; everything else, including 3, maps to 1.
     */
    private fun toRole(clientRole: Int): Int {
        return when (clientRole) {
            //主播
            1 -> {
                2
            }
            2 -> {
                2
            }
            //观众或未知
            else -> {
                1
            }
        }
    }

    /**
     * Unlisted engine codes all become -1099.
     */
    private fun toErrorCode(channelErrorCode: Int): Int {
        return when (channelErrorCode) {
            //无效参数
            1 -> -1001
            //房间未初始化，参数错误
            2 -> -1002
            //权限错误，获取权限失败
            4 -> -1003
            //开启音视频模块失败
            7 -> -1004
            //加入房间错误
            201 -> -1006
            //SDK未初始化
            203 -> -1007
            //传入的密钥的位数不正确
            209 -> -1100
            //密钥错误
            205 -> -1008
            //密钥过期
            206 -> -1005
            else -> -1099
        }
    }
}
