/*
 * Wraps one voice channel built by VoiceChannelFactory in a process-wide singleton, passing
 * control calls to it and relaying its callbacks to one registered VoiceChatCallback. Along the
 * way it times room join and first audio render with a bit-flag record, reports slow joins and SDK
 * errors through AppRouter, keeps per-remote-user audio stats, and logs headset versus speaker
 * route changes through EventLogger. The expected call order is startSession, then setCallback and
 * joinRoom; reset and leaveRoom flush the pending reports. switchSdk and onLeave together leave
 * the room and rebuild the channel for a new stream type on the main looper, then rejoin with the
 * saved ids, and onJoinSuccess restores the saved audio state.
 */
package com.lorrenia.voicechat

import android.app.Application
import android.content.Context
import android.os.Handler
import android.os.Looper
import android.text.TextUtils
import com.lorrenia.common.utils.Analytics
import com.lorrenia.framework.App
import com.lorrenia.framework.log.EventLogger
import com.lorrenia.framework.route.AppRouter
import com.lorrenia.recorder.recorderlib.helper.HeadsetPlugMonitor
import com.lorrenia.quasato.controller.ChatController.ChatEndListener
import com.lorrenia.voicechat.core.VoiceChannelFactory
import com.lorrenia.voicechat.core.VoiceLogger
import com.lorrenia.voicechat.core.VoiceUserState
import com.lorrenia.voicechat.stats.MemberStats
import java.util.concurrent.ConcurrentHashMap

@Suppress("unused", "SameParameterValue")
object VoiceChatManager : VoiceChatCallback {
    /**
     * Bitmask of timing events seen since the last reset: 1 join started, 2 join succeeded, 4
     * remote user joined, 8 first audio rendered. recordEvent keeps only the first occurrence of
     * each.
     */
    private var stateFlags = 0
    /**
     * Wall-clock milliseconds. joinCost and pullAudioCost are the gaps that checkTimeouts grades
     * against 3000 and 5000 ms.
     */
    private var joinStartTime: Long = 0
    private var joinCost: Long = 0
    private var micUpTime: Long = 0
    private var pullAudioCost: Long = 0


    /**
     * Target stream type stored by switchSdk and read in onLeave to choose the channel kind for
     * the rebuilt session.
     */
    private var streamType: String? = null
    /**
     * Stays -1 until startSession. switchSdk and the rebuild in onLeave act only when it is 0.
     */
    private var mode = -1
    private var sdk: VoiceChat? = null
    private var role = 0
    private var callback: VoiceChatCallback? = null
    private var application: Application? = null
    private val mainHandler = Handler(Looper.getMainLooper())
    /**
     * Keyed by the remote uid as a string. reset and leaveRoom empty it.
     */
    private val statsByUid = ConcurrentHashMap<String, MemberStats>()
    /**
     * The default listener does nothing. setEndListener replaces it, and onJoinSuccess attaches it
     * to the new channel after a switch.
     */
    private var statsListener: ChatEndListener = object : ChatEndListener {
        override fun onFinished() {}
        override fun onLog(log: String) {}
    }
    private const val TAG = "VoiceChatManager"

    private var recorder = HeadsetPlugMonitor()
    /**
     * Latest plug state. initRecorder seeds it from registerReceiver's return value, and the
     * monitor's listener updates it.
     */
    private var headsetPlugged = false
    /**
     * Seconds since the epoch, taken when the first route entry of a batch is recorded.
     */
    private var routeStartTime: Long = 0
    private var routeOnEarphone = false
    /**
     * Timestamps in seconds. trackRouteChange adds an entry only when the plug state differs from
     * the one last recorded.
     */
    private val speakerRoutes = ArrayList<Long>()
    private val earphoneRoutes = ArrayList<Long>()


    // 用于场景切换
    private var switching = false
    /**
     * These hold the old channel's userId, role and roomId, taken by switchSdk. They are replayed
     * as the uid, role and rttMs arguments of joinRoom after the rebuild. A zero in any of them
     * stops the rejoin.
     */
    private var switchPcmCount: Long = 0
    private var switchRttMs: Long = 0
    private var switchExtra: String? = null
    private var switchRoleCount = 0
    private var preSwitchMuted = false
    private var preSwitchSpeaker = false
    /**
     * The background-music path, position and volume are saved only when the old channel reported
     * a positive count. The volume falls back to 50.
     */
    private var pendingSessionId: String = ""
    private var switchSessionCount = 0
    private var switchTimestamp: Long = 0
    private var switchJitter = 0

    /**
     * Always tears down the previous session first. application is set before initRecorder because
     * registering the headset receiver needs it. Returns false when the factory yields no channel,
     * and every later call then becomes a no-op.
     */
    fun startSession(mode: Int, role: Int, context: Context): Boolean {
        reset()
        sdk = VoiceChannelFactory.createChannel(mode, role, context)
        this.mode = mode
        this.role = role
        application = context.applicationContext as? Application
        initRecorder()
        resetTimers()
        return sdk != null
    }

    /**
     * The order matters. Timing and route reports run before the channel is destroyed because they
     * read its state for metadata. The receiver is unregistered before application is cleared
     * because unregistering needs the application. mode and the switch fields survive a reset.
     */
    fun reset() {
        recordEvent(0)
        trackRouteChange(true)
        releaseRecorder()
        sdk?.destroySdk()
        sdk = null
        callback = null
        role = 0
        application = null
        statsByUid.clear()
    }

    /**
     * Registers this object, not the caller, as the channel's callback, so every event passes
     * through the hooks below before it is forwarded. Has no channel effect if called before
     * startSession.
     */
    fun setCallback(callback: VoiceChatCallback) {
        this.callback = callback
        sdk?.setCallback(this)
    }

    fun setPlaybackMuted(uid: Int, muted: Boolean) {
        sdk?.setAudioCodec(uid, muted)
    }

    fun setUserMuted(uid: Int, muted: Boolean) {
        sdk?.setAudioParameter(uid, muted)
    }

    /**
     * With no channel, -1002 goes straight to the caller's onError without the AppRouter report
     * that the onError override makes, and the method returns false.
     */
    fun joinRoom(uid: Long, role: Int, rttMs: Long, token: String?): Boolean {
        recordEvent(1)
        if (sdk == null) {
            // 出错了
            callback?.onError(-1002)
        }
        return sdk?.joinRoom(uid, role, rttMs, token) == true
    }

    /**
     * Flushes timing and route reports like reset does, but keeps the channel and callback so that
     * onLeave can still arrive.
     */
    fun leaveRoom() {
        recordEvent(0)
        trackRouteChange(true)
        statsByUid.clear()
        sdk?.leaveRoom()
    }

    fun getRoomInfo(): VoiceUserState? {
        return sdk?.voiceChatStat
    }

    fun getMicUids(): Array<Long> {
        return sdk?.audioSpeakers ?: emptyArray()
    }

    fun isUserOnMic(uid: Long): Boolean {
        return sdk?.kickUser(uid) ?: false
    }

    fun changeRole(role: Int): Boolean {
        // The previous role is read before the change so that it can be logged. A missing channel
        // yields -1, so the method returns false.
        val prev = sdk?.statSnapshot?.role
        val ret = sdk?.changeRole(role) ?: -1
        VoiceLogger.logStream("change role: $prev -> $role, return $ret")
        return ret >= 0
    }

    fun setMicMuted(muted: Boolean) {
        sdk?.muteLocalAudio(muted)
    }

    fun setRemoteUserMuted(uid: Long, muted: Boolean) {
        sdk?.muteRemoteAudio(uid, muted)
    }

    fun getSdkVersion(): String? {
        return sdk?.sdkVersion
    }

    fun getBusinessMode(): Int {
        return sdk?.businessMode ?: -1
    }

    fun getStreamType(): String? {
        return sdk?.streamType
    }

    fun startAudioFile(filePath: String) {
        sdk?.loadBackgroundMusic(filePath)
    }

    fun stopAudioFile(filePath: String) {
        sdk?.playBackgroundMusic(filePath)
    }

    fun setUserVolume(timestamp: Long) {
        sdk?.setBackgroundMusicPosition(timestamp)
    }

    fun setMicVolume(jitter: Int) {
        sdk?.setMusicVolume(jitter)
    }

    fun getSessionCount(): Int {
        return sdk?.backgroundMusicIsPlaying() ?: 0
    }

    fun pausePublish() {
        sdk?.pauseBackgroundMusic()
    }

    fun resumePublish() {
        sdk?.resumeBackgroundMusic()
    }

    fun getNetworkDelay(): Long {
        return sdk?.backgroundMusicPosition ?: -1
    }

    fun getNetworkJitter(): Long {
        return sdk?.backgroundMusicDuration ?: -1
    }

    /** 接收消息 */
    override fun onMessage(inData: String) {
        callback?.onMessage(inData)
    }

    fun setRole(role: Int) {
        sdk?.setVoiceMute(role)
    }

    fun setEndListener(listener: ChatEndListener) {
        statsListener = listener
        sdk?.setMusicListener(statsListener)
    }

    fun flushStats() {
        sdk?.stopBackgroundMusic()
    }

    /**
     * Recording event 2 here completes the join timing that joinRoom started. A user role of 2
     * records the first route entry.
     */
    override fun onJoinSuccess(uid: Long, userRole: Int, elapsed: Long) {
        callback?.onJoinSuccess(uid, userRole, elapsed)
        recordEvent(2)
        if (userRole == 2) {
            trackRouteChange(false)
        }
        // 切换 SDK 后恢复切换前保存的状态
        if (switching) {
            // Audio state is restored only if music was active before the switch and a path was
            // saved. The listener is attached first so that it sees the replayed music.
            if (switchSessionCount > 0 && !TextUtils.isEmpty(pendingSessionId)) {
                sdk?.setMusicListener(statsListener)
                stopAudioFile(pendingSessionId)
                setUserVolume(switchTimestamp)
                setMicVolume(switchJitter)
                switchTimestamp = 0
            }
            switching = false
            // Clearing switching lets later onLeave calls reach the caller again. The saved
            // preSwitchSpeaker flag is passed to setRole as 1 or 0.
            setRole(if (preSwitchSpeaker) 1 else 0)
        }
    }

    override fun onLeave() {
        // Posted to the main looper, so the rebuild runs after this SDK callback returns.
        postOnMain {
            // 切换 SDK 时用新的 SDK 重新进房
            if (switching && mode == 0) {
                // Example: "zego" in any letter case gives 8. An unknown type gives 0, and with 0
                // no rejoin is attempted.
                val type = when {
                    "3T".equals(streamType, true) -> 1
                    "ZORRO".equals(streamType, true) -> 2
                    "ZEGO".equals(streamType, true) -> 8
                    else -> 0
                }
                VoiceLogger.logStreamTagged(TAG, "onLeaveRoom streamType:" + type + " Thread:" + Thread.currentThread())
                // If any condition fails while switching, nothing happens: the caller gets no
                // onLeave, and switching stays true.
                if (type != 0 && callback != null &&
                    switchPcmCount != 0L && switchRoleCount != 0 && switchRttMs != 0L) {
                    // The callback is captured before startSession because the reset inside
                    // startSession sets callback to null.
                    val cb = callback ?: return@postOnMain
                    startSession(0, type, App.INSTANCE.applicationContext)
                    setCallback(cb)
                    joinRoom(switchPcmCount, switchRoleCount, switchRttMs, switchExtra)
                    setMicMuted(preSwitchMuted)
                }
            } else {
                callback?.onLeave()
            }
        }
    }



    private fun postOnMain(action: () -> Unit) {
        mainHandler.post { action() }
    }

    override fun onRoleChanged(newRole: Int) {
        callback?.onRoleChanged(newRole)
        // Role 2 records a route entry. Any other role reports and clears the route history
        // collected so far.
        if (newRole == 2) {
            trackRouteChange(false)
        } else {
            trackRouteChange(true)
        }
    }

    override fun onRemoteUserJoined(uid: Long) {
        callback?.onRemoteUserJoined(uid)
        recordEvent(4)
    }

    override fun onRemoteUserLeft(uid: Long) {
        callback?.onRemoteUserLeft(uid)
    }

    override fun onError(errCode: Int) {
        // Reported before forwarding. reportErrorEvent drops codes that getErrorCode maps to the
        // fallback value.
        reportErrorEvent(errCode)
        callback?.onError(errCode)
    }

    override fun onFirstAudioRender(uid: Long) {
        callback?.onFirstAudioRender(uid)
        recordEvent(8)
    }

    override fun onReconnecting() {
        callback?.onReconnecting()
    }

    override fun onEvent() {
        callback?.onEvent()
    }

    override fun onConnectionLost() {
        callback?.onConnectionLost()
    }

    override fun onRoomDestroyed() {
        callback?.onRoomDestroyed()
    }

    override fun onRemoteSpeaking(uid: Long, speaking: Boolean, volume: Int) {
        callback?.onRemoteSpeaking(uid, speaking, volume)
    }

    override fun onAudioMuted(enabled: Boolean) {
        callback?.onAudioMuted(enabled)
    }

    override fun onRemoteAudioStats(uid: Long, s2c: Int, p2p: Int, dur: Float, lost: Int, recv: Int) {
        // Stats are updated before forwarding, so the aggregate already includes this sample when
        // the caller sees it.
        updateMemberStats(uid, s2c, p2p, dur, lost, recv)
        callback?.onRemoteAudioStats(uid, s2c, p2p, dur, lost, recv)
    }

    override fun onLocalAudioStats(currentVolume: Int, volume: Int, speed: Float, pauseMicro: Int) {
        callback?.onLocalAudioStats(currentVolume, volume, speed, pauseMicro)
    }

    override fun onAudioStart() {
        callback?.onAudioStart()
    }

    fun setToken(token: String) {
        sdk?.renewToken(token)
    }

    fun switchSdk(streamType: String, prevToken: String?) {
        VoiceLogger.logStreamTagged(TAG, "switchSDK stream type: ${sdk?.streamType}" + " -> $streamType")
        Analytics.logEvent("party", "switch_sdk", "streamType=$streamType", "mode=${mode}")
        // Outside mode 0 the call only logs and does nothing else.
        if (mode == 0) {
            switching = true
            switchExtra = prevToken
            switchPcmCount = sdk?.userId?: 0
            switchRoleCount = sdk?.role ?: 0
            switchRttMs = sdk?.roomId ?: 0
            preSwitchMuted = sdk?.isLocalAudioMuted ?: false
            preSwitchSpeaker = sdk?.isVoiceMuted ?: false
            // A positive count also triggers capture of the music path, position and volume.
            // flushStats is then called on the old channel before it leaves the room.
            switchSessionCount = sdk?.backgroundMusicIsPlaying() ?: 0
            if (switchSessionCount > 0) {
                pendingSessionId = sdk?.backgroundMusicFilePath?:""
                switchTimestamp = sdk?.backgroundMusicPosition?:0
                switchJitter = sdk?.musicVolume?:50
                flushStats()
            }
            this.streamType = streamType
            // This calls the channel's own leaveRoom, not this.leaveRoom, so no reports are
            // flushed here. The flush and rejoin follow from onLeave through startSession.
            sdk?.leaveRoom()
        }
    }

    /********************** 错误处理 *********************/

    private fun initRecorder() {
        recorder = HeadsetPlugMonitor()
        // On each plug change, a new route entry is recorded only while the current role is 2.
        recorder.setListener { hasPlugged ->
            headsetPlugged = hasPlugged
            val state = sdk?.statSnapshot
            if (state != null &&
                state.role == 2) {
                trackRouteChange(false)
            }
        }
        application?.let { headsetPlugged = recorder.registerReceiver(it) }
    }

    private fun releaseRecorder() {
        application?.let { recorder.unregisterReceiver(it) }
    }

    /**
     * Event 0 grades and clears the previous timings, then returns at the flag check, because x
     * and 0 == 0 holds for every flags value.
     */
    private fun recordEvent(event: Int) {
        if (event == 0) {
            checkTimeouts()
            resetTimers()
        }
        // Repeats are ignored. For example, a second onFirstAudioRender leaves pullAudioCost
        // unchanged.
        if (stateFlags and event == event) {
            return
        }
        stateFlags = stateFlags or event
        val now = System.currentTimeMillis()
        when (event) {
            1 -> joinStartTime = now
            2 -> {
                joinCost = now - joinStartTime
                VoiceLogger.logStream("RTT 1: $joinStartTime=>$now, cost: $joinCost")
            }
            4 -> micUpTime = now
            8 -> {
                // pullAudioCost is computed only after a remote user has joined. Otherwise the
                // stale or zero cost is logged.
                if (micUpTime != 0L) {
                    pullAudioCost = now - micUpTime
                }
                VoiceLogger.logStream("RTT 2: $micUpTime=>$now, cost: $pullAudioCost")
            }
            else -> {}
        }
    }

    private fun resetTimers() {
        stateFlags = 0
        joinStartTime = 0
        joinCost = 0
        micUpTime = 0
        pullAudioCost = 0
    }

    /**
     * Example: a joinCost of 4000 reports -2001, a joinCost of 6000 reports -2002, and exactly
     * 5000 still reports -2001. The audio pair -2003 and -2004 follows the same cut-offs.
     */
    private fun checkTimeouts() {
        if (joinStartTime != 0L) {
            if (joinCost > 5000) {
                reportError(-2002)
            } else if (joinCost > 3000) {
                reportError(-2001)
            }
        }
        if (micUpTime != 0L) {
            if (pullAudioCost > 5000) {
                reportError(-2004)
            } else if (pullAudioCost > 3000) {
                reportError(-2003)
            }
        }
    }

    /** 出错上报 */
    private fun reportError(code: Int) {
        // Without a recorded join start there is nothing to report, so the metadata stays empty.
        if (joinStartTime == 0L) return
        try {
            val metaInfo = HashMap<String, Any>()
            // Inside run, streamType, businessMode and sdkVersion resolve to the channel's
            // properties, not this object's fields. With no channel, only the code and message are
            // sent.
            sdk?.run {
                metaInfo["user_id"] = voiceChatStat.uid
                metaInfo["room_id"] = voiceChatStat.roomId
                metaInfo["user_role"] = voiceChatStat.role
                metaInfo["business_mode"] = businessMode
                metaInfo["stream_type"] = streamType
                metaInfo["sdk_version"] = sdkVersion ?: ""
                metaInfo["start_join_stamp"] = joinStartTime
                metaInfo["join_room_cost"] = joinCost
                metaInfo["user_up_to_mic_stamp"] = micUpTime
                metaInfo["pull_audio_cost"] = pullAudioCost
            }
            AppRouter.reportError(getErrorCode(code), getErrorMessage(code), metaInfo)
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    /** 获取错误码 */
    private fun getErrorCode(code: Int): String {
        // The codes depend on the channel's business mode. A missing channel or an unknown mode
        // returns "100000000".
        when(sdk?.businessMode ?: -1) {
            0 -> return when (code) {
                -1001 -> "103005001"
                -1002 -> "103005002"
                -1003 -> "103005003"
                -1004 -> "103005004"
                -1005 -> "103005005"
                -1006 -> "103005006"
                -1007 -> "103005007"
                -1008 -> "103005008"
                -2001 -> "103005020"
                -2002 -> "103005021"
                -2003 -> "103005022"
                -2004 -> "103005023"
                else -> "103005999"
            }
            1 -> return when (code) {
                -1001 -> "201001001"
                -1002 -> "201001002"
                -1003 -> "201001003"
                -1004 -> "201001004"
                -1005 -> "201001005"
                -1006 -> "201001006"
                -1007 -> "201001007"
                -1008 -> "201001008"
                -2001 -> "201001020"
                -2002 -> "201001021"
                -2003 -> "201001022"
                -2004 -> "201001023"
                else -> "201001999"
            }
        }
        return "100000000"
    }

    private fun reportErrorEvent(code: Int) {
        val issue = getErrorCode(code)
        // The fallback code means the business mode is unknown, so no report is sent.
        if (issue == "100000000") return
        try {
            val metaInfo = HashMap<String, Any>()
            sdk?.run {
                metaInfo["user_id"] = voiceChatStat.uid
                metaInfo["room_id"] = voiceChatStat.roomId
                metaInfo["user_role"] = voiceChatStat.role
                metaInfo["business_mode"] = businessMode
                metaInfo["stream_type"] = streamType
                metaInfo["sdk_version"] = sdkVersion ?: ""
            }
            AppRouter.reportError(issue, getErrorMessage(code), metaInfo)
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    /** 获取错误信息 */
    private fun getErrorMessage(code: Int): String = when(code) {
        -1001 -> "进房超时，10s未收到服务器返回结果"
        -1002 -> "进房失败，无法连接服务器"
        -1003 -> "SDK版本错误"
        -1004 -> "无效的房间信息"
        -1005 -> "长时间没有音频上行"
        -1006 -> "被房主踢出"
        -1007 -> "服务器过载"
        -1008 -> "重复登录"
        -2001 -> "进房时长超过3s，不大于5s"
        -2002 -> "进房时长超过5s"
        -2003 -> "拉流时长超过3s，不大于5s"
        -2004 -> "拉流时长超过5s"
        else -> "未知错误"
    }

    /********************** 用户连麦通话质量监控 **********************/

    private fun updateMemberStats(uid: Long, s2c: Int, p2p: Int, dur: Float, lost: Int, recv: Int) {
        // One MemberStats is created per uid, using the room info current at the first sample.
        // Later samples only call update. With no channel, the sample is dropped.
        sdk?.run {
            val key = uid.toString()
            if (!statsByUid.containsKey(key)) {
                val roomInfo = voiceChatStat
                val version = sdkVersion ?: ""
                statsByUid[key] = MemberStats(roomInfo.uid, uid, roomInfo.roomId, roomInfo.role,
                    businessMode, streamType, version)
            }
            statsByUid[key]?.update(s2c, p2p, dur, lost, recv)
        }
    }

    /********************** 音频路由变化统计 **********************/
    private fun trackRouteChange(fromReset: Boolean) {
        // The reset path reports the collected batch, if any, and clears it. Otherwise the current
        // plug state is appended as a timestamp in seconds.
        if (fromReset) {
            if (earphoneRoutes.size != 0 || speakerRoutes.size != 0) {
                reportAudioRoute()
                clearRouteHistory()
            }
        } else {
            val now = System.currentTimeMillis() / 1000
            if (earphoneRoutes.size == 0 && speakerRoutes.size == 0) {
                routeStartTime = now
            } else if (routeOnEarphone != headsetPlugged) {
                return
            }
            // An unplugged state sets routeOnEarphone to true and appends to speakerRoutes. A
            // plugged state appends to earphoneRoutes.
            routeOnEarphone = !headsetPlugged
            if (routeOnEarphone) speakerRoutes.add(now)
            else earphoneRoutes.add(now)
        }
    }

    private fun clearRouteHistory() {
        routeStartTime = 0
        if (earphoneRoutes.size != 0) earphoneRoutes.clear()
        if (speakerRoutes.size != 0) speakerRoutes.clear()
    }

    private fun reportAudioRoute() {
        this.sdk?.apply {
            // With no channel or no snapshot, the method returns without logging. The caller still
            // clears the history afterwards.
            val state = statSnapshot ?: return
            val endTime = System.currentTimeMillis() / 1000
            val params = HashMap<String, Any?>()
            params["user_id"] = state.uid
            params["room_id"] = state.roomId
            params["business_mode"] = businessMode
            params["stream_type"] = streamType
            params["sdk_version"] = sdkVersion
            params["start_time"] = routeStartTime
            params["end_time"] = endTime
            params["earphone_timestamp"] = formatTimestamps(earphoneRoutes)
            params["speaker_timestamp"] = formatTimestamps(speakerRoutes)
            EventLogger.getInstance().logEvent(
                "party_room",
                "ktv_chat",
                "audio_route",
                null,
                params
            )
        }
    }

    /**
     * Example: [100, 160] becomes "100_160_", with a trailing underscore. An empty list gives an
     * empty string.
     */
    private fun formatTimestamps(list: ArrayList<Long>): String {
        if (list.size == 0) return ""
        var ret = ""
        val iter = list.iterator()
        while (iter.hasNext()) {
            ret = ret + iter.next() + '_'
        }
        return ret
    }



}
