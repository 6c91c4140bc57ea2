/*
 * Connects the app's VoiceChat interface to the Zorro RTC engine for audio-only voice rooms, and
 * receives the engine's callbacks as its Observer. Two copies of the session are kept: userId,
 * role, roomId and mConnected hold what the caller asked for, while mVoiceChatStat holds what the
 * engine has confirmed, and isStateSynced compares them. A join runs joinRoom,
 * joinChannelWithConfig and logIn, then onLogInState, setUpMediaCall and onCallSetUp. A successful
 * setup starts local recording for speakers, starts timing for the charging report and starts a
 * periodic reconnect check. Connection errors and setup failures tear the call down with a reset
 * flag set, so onLogOutState logs in again instead of reporting a leave; after five counted
 * retries, -1002 is reported. initSdk must run before joining, and setCallback must run after
 * initSdk, because initSdk calls destroySdk, which drops the callback.
 */
package com.lorrenia.voicechat.rtc

import android.content.Context
import android.os.Build
import android.os.Handler
import android.os.Looper
import android.system.Os
import android.text.TextUtils
import com.lorrenia.common.utils.Analytics
import com.lorrenia.framework.App
import com.lorrenia.framework.log.EventLogger
import com.lorrenia.framework.preferences.AppPreferences
import com.lorrenia.framework.utils.DeviceUtils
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
import media.ushow.zorro.ZorroRtcEngine
import media.ushow.zorro.ZorroRtcEngine.AudioCodec
import media.ushow.zorro.ZorroRtcEngine.AudioMode
import media.ushow.zorro.ZorroRtcEngine.AudioMode.AUDIO_MODE_COMMUNICATION
import media.ushow.zorro.ZorroRtcEngine.AudioMode.AUDIO_MODE_MEDIA
import media.ushow.zorro.ZorroRtcEngine.AudioVolumeInfo
import media.ushow.zorro.ZorroRtcEngine.ErrorCode
import media.ushow.zorro.ZorroRtcEngine.MediaConfig
import media.ushow.zorro.ZorroRtcEngine.MediaDirection
import media.ushow.zorro.ZorroRtcEngine.MediaType
import media.ushow.zorro.ZorroRtcEngine.Profile.PROFILE_VOICE_CHAT_ROOM
import media.ushow.zorro.ZorroRtcEngine.RtcStats
import media.ushow.zorro.ZorroRtcEngine.State

class ZorroVoiceChatEngine : VoiceChat, ZorroRtcEngine.Observer {

    private val TAG = "ZorroVoiceChatImpl"
    private val mAppId = "YOUR_APP_ID"
    /**
     * getChannelName uses devChannelName when the test-environment preference is on and
     * channelName otherwise; the result is the first argument to logIn.
     */
    private var channelName = "iMissYo_ChatRoom"
    private var devChannelName = "iMissYo_ChatRoom_dev"
    /**
     * Main-thread handler that runs the reconnect loop and the body of onError, so those state
     * changes happen on the main thread.
     */
    private val mHandler: Handler = Handler(Looper.getMainLooper())
    // 录音&伴奏
    private var mAudioController: ChatController? = null
     override fun getSdkVersion(): String = ""
     override fun getStreamType(): String = "ZORRO"
    /**
     * 错误码等回调
     */
    private var mCallback: VoiceChatCallback? = null
    /**
     * sdk
     */
    private var mEngine: ZorroRtcEngine? = null
    /**
     * Kept from initSdk and passed to startRecord when recording begins.
     */
    private var mContext: Context? = null
    /**
     * 获取业务模式
     */
     private var businessMode: Int = -1

    /**
     * Holds -1 until initSdk and again after destroySdk. Mode 0 starts in communication audio mode
     * and records with ChatAudioController; mode 1 uses VocalChallengeController.
     */
    override fun getBusinessMode(): Int = businessMode
    // 声音编码
    private var mAudioCodec: Int = 0
    // 高音质
    private var mHighQualityAudio: Boolean = false
    // 本地用户ID
    /**
     * 获取本地用户ID
     *
     * @return 本地用户ID
     */
     private var userId: Long = 0

    /**
     * userId, roomId and role hold the requested session: joinRoom sets them and leaveChannel
     * zeroes them. The values the engine has confirmed live in mVoiceChatStat.
     */
    override fun getUserId(): Long = userId
    // 本地房间ID
    /**
     * 获取本地房间ID
     *
     * @return 本地房间ID
     */
     private var roomId: Long = 0

    override fun getRoomId(): Long = roomId
    /**
     * 获取自己的角色
     *
     * @return 用户的角色：2 代表是主播；1 代表是观众
     */
     private var role: Int = 0

    /**
     * Role 2 is treated as a speaker throughout: it selects send-and-receive media, adds the user
     * to mSpeaker and starts recording. Any other value means receive-only.
     */
    override fun getRole(): Int = role
    /**
     * 频道角色
     */
    private var mChannelRole: Int = 0
    // 当前是否已连接到频道
    private var mConnected: Boolean = false
    /**
     * Live state confirmed by engine callbacks. The local mute flag is also stored here so
     * onCallSetUp can reapply it after a rejoin.
     */
    private val mVoiceChatStat = VoiceUserState(2)
    /**
     * 获取房间状态
     *
     * @return 房间状态
     */
     override fun getVoiceChatStat(): VoiceUserState {
            VoiceLogger.logStreamTagged(TAG, "VoiceChatStat: $mVoiceChatStat")
            return mVoiceChatStat
        }
    private var mBackgroundAudioFilePath = ""
    private var mMusicVolume = 50
    /**
     * Whether the engine and recorder use communication audio mode. It starts as businessMode ==
     * 0, is flipped when starting the recorder fails, and the flipped value is kept for later
     * calls.
     */
    private var mSupportAudioModeCommunication: Boolean = true

    /**
     * Used as a set of speaker user ids; the stored value is always 1. Membership decides whether
     * onMediaStreamRemoved reports a remote user as having left.
     */
    private val mSpeaker: MutableMap<Long, Int> = HashMap()

    override fun isLocalAudioMuted(): Boolean = mVoiceChatStat.isMute

    override fun isVoiceMuted(): Boolean = mVoiceMute

    /**
     * startRecord reapplies this flag through setPitch to every new controller it creates.
     */
    private var mVoiceMute: Boolean = false

    // 上次充电开始计时的时间
    private var mChargedTime = 0L

    /**
     * The reconnect check first runs 500 ms after a call is set up and then every 5000 ms.
     */
    private val mReconnectInterval = 5000L
    /**
     * Counts reconnect ticks that found the state out of sync; only cancelReconnect resets it.
     */
    private var mReconnectionWithWifiCount = 0
    /**
     * The four reset flags mark a teardown started on purpose after a media connection, signal,
     * call-setup or service-update failure. While any flag is set, onCallClosedDown keeps state
     * and onLogOutState logs in again and clears all four.
     */
    private var mResetForConnectFail = false
    private var mResetForSignalFail = false
    private var mResetForCallSetUpFail = false
    private var mResetForServiceUpdate = false
    /**
     * Reposts itself before calling reconnect, so the loop keeps running until cancelReconnect
     * removes it.
     */
    private var mRunnable: Runnable = object : Runnable {
        override fun run() {
            mHandler.postDelayed(this, mReconnectInterval)
            reconnect()
        }
    }

    /**
     * Records the requested session only; joinRoom passes connected = true before anything reaches
     * the engine.
     */
    private fun saveRoomState(userId: Long, role: Int, roomId: Long, connected: Boolean) {
        this.userId = userId
        this.role = role
        this.roomId = roomId
        this.mConnected = connected
    }

    /**
     * Clears only the requested session; mVoiceChatStat is left for clearStat.
     */
    private fun resetState() {
        this.userId = 0
        this.role = 0
        this.roomId = 0
        this.mConnected = false
    }

    private fun updateStat(uid: Long, role: Int, roomId: Long, isConnected: Boolean) {
        mVoiceChatStat.uid = uid
        mVoiceChatStat.role = role
        mVoiceChatStat.roomId = roomId
        mVoiceChatStat.isConnected = isConnected
    }

    private fun clearStat() {
        mVoiceChatStat.isConnected = false
        mSpeaker.clear()
        mVoiceChatStat.reset()
    }

    /**
     * 检查状态是否同步
     *
     * @return 是否同步
     */
    private val isStateSynced: Boolean
        get() = mConnected == mVoiceChatStat.isConnected
                && role == mVoiceChatStat.role
                && roomId == mVoiceChatStat.roomId

    /**
     * The flag is stored even when there is no engine. joinChannelWithConfig unmutes the stream,
     * and onCallSetUp reapplies the stored flag, so a mute survives rejoins. Passing the current
     * value again does nothing, so onAudioMuted fires only on a change.
     */
    override fun muteLocalAudio(mute: Boolean) {

        VoiceLogger.logStreamTagged(TAG, "mute local audio: ${mVoiceChatStat.isMute} -> $mute")
        Analytics.logEvent("party", "muteLocalAudio_zorro", "mute=$mute")
        if (mVoiceChatStat.isMute == mute) {
            return
        }
        mVoiceChatStat.isMute = mute
        mEngine?.muteLocalAudioStream(mute)
        mCallback?.onAudioMuted(mute)
    }

    override fun muteRemoteAudio(userId: Long, mute: Boolean): Unit {

        Analytics.logEvent("party", "muteRemoteAudio_zorro", "uid=$userId", "mute=$mute")
        VoiceLogger.logStreamTagged(TAG, "mute remote audio: userId: $userId, $mute")
        // The engine identifies users by their ids as decimal strings, the same conversion the
        // other engine calls use.
        mEngine?.muteRemoteSpeaker(userId.toString(), mute)
    }

    /**
     * Built from the engine's broadcaster ids: empty ids are skipped and the rest are parsed as
     * Long, so each id must be numeric. With no engine the array is empty.
     */
    override fun getAudioSpeakers(): Array<Long> {

        val audioSpeakers = mutableListOf<Long>()
        mEngine?.let {
            it.broadcasters.forEach { broadcaster ->
                VoiceLogger.logStreamTagged(TAG, "getAudioSpeakers broadcaster:$broadcaster")
                if (!TextUtils.isEmpty(broadcaster)) {
                    audioSpeakers.add(broadcaster.toLong())
                }
            }
        }
        val result = audioSpeakers.toTypedArray()
        VoiceLogger.logStreamTagged(TAG, "getAudioSpeakers size:${result.size}")
        return result
    }

    override fun kickUser(userId: Long): Boolean {

        Analytics.logEvent("party", "kickChannelUser_zorro", "uid=$userId")
        // Returns true whether or not an engine exists.
        mEngine?.kickOut(userId.toString())
        return true
    }

    override fun loadBackgroundMusic(filePath: String) {
        mAudioController?.setDataSource(filePath)
    }

    override fun playBackgroundMusic(filePath: String) {

        // The remembered path is cleared by stopBackgroundMusic and leaveChannel.
        mBackgroundAudioFilePath = filePath
        mAudioController?.startPlayback(filePath)
    }

    override fun setMusicVolume(volume: Int): Unit {
        mMusicVolume = volume
        mAudioController?.selectTrack(volume)
    }

    override fun setBackgroundMusicPosition(position: Long) {
        VoiceLogger.logStreamTagged(TAG, "setBackgroundMusicPosition position:$position")
        mAudioController?.seekTo(position)
    }

    override fun pauseBackgroundMusic() {

        mAudioController?.resume()
    }

    override fun resumeBackgroundMusic() {

        mAudioController?.stop()
    }

    override fun stopBackgroundMusic() {

        mBackgroundAudioFilePath = ""
        mAudioController?.pause()
    }

    override fun getBackgroundMusicFilePath(): String {
        VoiceLogger.logStreamTagged(TAG, "getBackgroundMusicFilePath musicFilePath:$mBackgroundAudioFilePath")
        return mBackgroundAudioFilePath
    }

    override fun getBackgroundMusicPosition(): Long {
        // -1 means there is no controller, for example before a speaker starts recording or after
        // recording failed to start.
        return mAudioController?.getPosition() ?: -1
    }

    override fun getBackgroundMusicDuration(): Long {
        return mAudioController?.getDuration() ?: -1
    }

    override fun getMusicVolume(): Int {
        return mMusicVolume
    }

    /**
     * Only 1 counts as muted for isVoiceMuted; the raw value is passed on to setPitch.
     */
    override fun setVoiceMute(mute: Int): Unit {
        Analytics.logEvent(
            "party",
            "setVoiceMute_zorro",
            "mute=$mute",
            "objIsEmpty:${mAudioController == null}"
        )
        VoiceLogger.logStreamTagged(TAG, "setVoiceMute mute:$mute objIsEmpty:${mAudioController == null}")
        mVoiceMute = (mute == 1)
        mAudioController?.setPitch(mute)
    }

    override fun setMusicListener(listener: ChatController.ChatEndListener) {
        mAudioController?.setChatEndListener(listener)
    }

    override fun backgroundMusicIsPlaying(): Int {
        VoiceLogger.logStreamTagged(TAG, "backgroundMusicIsPlaying IN")
        // 0 when no controller exists.
        val isPlaying = mAudioController?.getPlayStatus() ?: 0
        VoiceLogger.logStreamTagged(TAG, "backgroundMusicIsPlaying OUT ret=$isPlaying")
        return isPlaying
    }

    override fun initSdk(businessMode: Int, context: Context): Boolean {

        Analytics.logEvent("party", "initSDK_zorro", "mode=${this.businessMode}")
        mContext = context
        if (mContext == null) {
            return false
        }
        // destroySdk leaves any current channel and drops the callback and mode, so setCallback
        // has to be called after initSdk.
        destroySdk()
        this.businessMode = businessMode
        // Only mode 0 starts in communication audio mode; every other mode starts in media mode.
        mSupportAudioModeCommunication = this.businessMode == 0

        // Returns false only when no engine instance was obtained.
        mEngine = ZorroRtcEngine.getInstance()
        mEngine?.init(mContext, this)
        VoiceLogger.logStreamTagged(TAG, "init sdk: $streamType, $sdkVersion, mode: ${this.businessMode}")
        return mEngine != null
    }

    /**
     * Order matters: leaveChannel still needs the engine to close the call and log out, so the
     * observer is detached and the engine dropped only afterwards.
     */
    override fun destroySdk() {

        VoiceLogger.logStreamTagged(TAG, "destroy sdk")
        Analytics.logEvent("party", "destroySDK_zorro")
        leaveChannel()
        clearStat()
        mEngine?.setObserver(null)
        mEngine = null
        mCallback = null
        businessMode = -1
    }

    override fun setCallback(callback: VoiceChatCallback) {

        VoiceLogger.logStreamTagged(TAG, "set callback: $callback")
        mCallback = callback
    }

    override fun setAudioCodec(audioCodec: Int, highQualityAudio: Boolean) {

        VoiceLogger.logStreamTagged(TAG, "set audio codec: $audioCodec, highQuality: $highQualityAudio")
        mAudioCodec = audioCodec
        mHighQualityAudio = highQualityAudio
    }

    /**
     * Saves the request first, then compares it with mVoiceChatStat. If already connected to the
     * same room with the same role, it returns false without calling the engine. Otherwise it
     * returns whether logIn returned 0, or true when there is no engine; the outcome of the whole
     * join arrives later through onJoinSuccess.
     */
    override fun joinRoom(userId: Long, role: Int, roomId: Long, token: String?): Boolean {
        VoiceLogger.logStreamTagged(TAG, "join channel: uid: $userId, role: $role, roomId: $roomId, " + "mRoomId: ${mVoiceChatStat.roomId}, connected: ${mVoiceChatStat.isConnected}")

        Analytics.logEvent("party", "joinRoom_zorro", "uid=$userId", "role=$role", "roomId=$roomId")
        saveRoomState(userId, role, roomId, true)
        if (isStateSynced) {
            return false
        }
        val ret = joinChannelWithConfig(userId, roomId, role)
        return if (ret != null) {
            ret == 0
        } else {
            true
        }
    }

    /**
     * Stores the role in mChannelRole for onLogInState, selects test or normal server settings
     * through process environment variables, unmutes the outgoing stream and logs in. Returns
     * logIn's code, or null when there is no engine.
     */
    private fun joinChannelWithConfig(userId: Long, roomId: Long, role: Int): Int? {
        Analytics.logEvent(
            "party",
            "joinChannelWithConfig_zorro",
            "uid=$userId",
            "roomId=$roomId",
            "role=$role"
        )

        VoiceLogger.logStreamTagged(TAG, "joinChannelWithConfig audio codec: $mAudioCodec, audio high quality: $mHighQualityAudio")
        mChannelRole = role
        // The test path sets the variables and the normal path removes them, so switching
        // environments never keeps old values. Os.setenv and Os.unsetenv exist from API 21.
        if (AppPreferences.instance.zorroSDKTestEnvEnable) {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                try {
                    Os.setenv("ZORRO_LOAD_BALANCER_URL", "http://203.0.113.10:7004/sfu_lb/sfu_server/v2", true)
                    Os.setenv("ZORRO_SIGNAL_SERVER_PORT", "7002", true)
                    Os.setenv("ZORRO_SIGNAL_SERVER_DOMAIN", "203.0.113.10", true)
                    Os.setenv("ZORRO_SIGNAL_SERVER_ADDRESS", "203.0.113.10", true)
                } catch (e: Exception) {
                    e.printStackTrace()
                }
            }
        } else {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                try {
                    Os.unsetenv("ZORRO_LOAD_BALANCER_URL")
                    Os.unsetenv("ZORRO_SIGNAL_SERVER_PORT")
                    Os.unsetenv("ZORRO_SIGNAL_SERVER_DOMAIN")
                    Os.unsetenv("ZORRO_SIGNAL_SERVER_ADDRESS")
                } catch (e: Exception) {
                    e.printStackTrace()
                }
            }
        }
        mEngine?.muteLocalAudioStream(false)
        mEngine?.setProfile(PROFILE_VOICE_CHAT_ROOM)
        // onLogOutState repeats this same login call with identical arguments when it retries.
        return mEngine?.logIn(getChannelName(), roomId.toString(), userId.toString(), mAppId, "", true, 20 * 1000)
    }

    // 测试环境修改
    private fun getChannelName(): String {
        return if (AppPreferences.instance.isTestEnv) {
            devChannelName
        } else {
            channelName
        }
    }

    override fun leaveRoom() {

        VoiceLogger.logStreamTagged(TAG, "leave channel")
        Analytics.logEvent("party", "leaveRoom_zorro")
        leaveChannel()
    }

    /**
     * Closes the call, logs out, releases the recorder and cancels the reconnect loop before
     * reporting charging time. reportChargingInfo reads uid and roomId from mVoiceChatStat, which
     * this method does not clear, so the report carries the confirmed session. The requested
     * session is zeroed last, and the device audio mode is set back to 0.
     */
    private fun leaveChannel() {

        VoiceLogger.logStreamTagged(TAG, "leaveChannelWithConfig")
        Analytics.logEvent("party", "leaveChannelWithConfig_zorro", "uid=$userId")
        mBackgroundAudioFilePath = ""
        mEngine?.closeDownCall(false)
        mEngine?.logOut(false)
        releaseAudioController()
        cancelReconnect()
        updateChargingState(false)
        DeviceUtils.setAudioMode(App.INSTANCE.applicationContext, 0)
        resetState()
    }

    /**
     * Runs on each reconnect tick. When the requested and confirmed state agree it does nothing;
     * otherwise it counts the tick, and on the sixth out-of-sync tick it leaves the channel and
     * raises onConnectionLost. With ticks at 0.5 s and then every 5 s, that is about 25.5 s after
     * setup if the states never agree.
     */
    fun reconnect() {
        if (isStateSynced) {
            return
        }

        mReconnectionWithWifiCount++
        if (mReconnectionWithWifiCount > maxReconnectCount) {
            leaveChannel()
            mCallback?.onConnectionLost()
            return
        }

        VoiceLogger.logStreamTagged(TAG, "reconnect: roomId: [${mVoiceChatStat.roomId}->$roomId], role: [${mVoiceChatStat.role}->$role], connected: [${mVoiceChatStat.isConnected}->${mConnected}]")
        Analytics.logEvent(
            "party",
            "reconnect_zorro",
            "connected=${mVoiceChatStat.isConnected}",
            "mRole=$role",
            "StatRole=${mVoiceChatStat.role}"
        )
        // The only mismatch repaired here is a role change while connected. The media direction is
        // switched, and handleUserRoleChanged sets mVoiceChatStat.role, which brings the states
        // back in sync; other mismatches, such as a different room, only count toward the limit.
        if (mVoiceChatStat.isConnected && role != mVoiceChatStat.role) {
            Analytics.logEvent("party", "setClientRole_zorro", "role=$role")
            if (role == 2) {
                mEngine?.setMediaDirection(MediaDirection.MEDIA_SENDRECV)
            } else {
                mEngine?.setMediaDirection(MediaDirection.MEDIA_RECVONLY)
            }
            handleUserRoleChanged(userId, role)
        }
    }

    /**
     * Copies the requested session, not the confirmed one, into a new object; connection and mute
     * are not copied.
     */
    override fun getStatSnapshot(): VoiceUserState {

        val stat = VoiceUserState(2)
        stat.uid = userId
        stat.roomId = roomId
        stat.role = role
        return stat
    }

    /**
     * Return codes: -3 when no session is requested, 0 when nothing changes or the role cannot be
     * applied yet, and 1 when the engine was asked to switch direction or to log in again.
     */
    override fun changeRole(role: Int): Int {
        Analytics.logEvent(
            "party",
            "changeRole_zorro",
            "role=$role",
            "mRole=${this.role}",
            "roomId=$roomId",
            "mUserId=$userId"
        )
        if (this.role == 0 || roomId == 0L || userId == 0L) {
            Analytics.logEvent("party", "changeRole_zorro", "roleState=-3")
            return -3
        }
        // A role the engine has already confirmed needs no change, even if the requested role
        // differs.
        if (mVoiceChatStat.isConnected && role == mVoiceChatStat.role) {
            Analytics.logEvent("party", "changeRole_zorro", "roleState=0")
            return 0
        }
        if (this.role == role) {
            Analytics.logEvent("party", "changeRole_zorro", "role=$role", "roleState=0")
            return 0
        }

        this.role = role
        if (mConnected) {
            if (mVoiceChatStat.isConnected) {
                Analytics.logEvent("party", "setClientRole_zorro", "role=$role")
                if (role == 2) {
                    mEngine?.setMediaDirection(MediaDirection.MEDIA_SENDRECV)
                } else {
                    mEngine?.setMediaDirection(MediaDirection.MEDIA_RECVONLY)
                }
                handleUserRoleChanged(userId, role)
                return 1
            }
        } else {
            // When the session is not marked as requested-connected, it joins again with the new
            // role; the logIn result is not used.
            joinChannelWithConfig(userId, roomId, this.role)
            return 1
        }
        // Reached when the session is requested but onCallSetUp has not confirmed it yet. The new
        // role is saved, and once onCallSetUp confirms the old mChannelRole, the reconnect check
        // sees the mismatch and applies it.
        return 0
    }

    /**
     * Times are whole seconds. true records the start; false reports and clears it, and does
     * nothing when no start is recorded, so leaving twice reports only once.
     */
    private fun updateChargingState(payCharging: Boolean) {
        if (payCharging) {
            mChargedTime = System.currentTimeMillis() / 1000
        } else {
            if (mChargedTime == 0L) {
                return
            }
            reportChargingInfo()
            resetChargingStart()
        }
    }

    private fun reportChargingInfo() {

        // Example: a start of 1000 and a now of 1090 give a total_audio_time of 90.
        val now = System.currentTimeMillis() / 1000
        VoiceLogger.logStreamTagged(TAG, "update charging info: [$now-$mChargedTime=${now - mChargedTime}], ${mVoiceChatStat.uid}, ${mVoiceChatStat.roomId}")

        val params = HashMap<String, Any?>()
        params["user_id"] = mVoiceChatStat.uid
        params["room_id"] = mVoiceChatStat.roomId
        params["call_type"] = "audio"
        params["start_time"] = mChargedTime
        params["end_time"] = now
        params["total_audio_time"] = now - mChargedTime
        params["business_mode"] = businessMode
        params["stream_type"] = streamType
        params["sdk_version"] = sdkVersion

        EventLogger.get().log("party_room", "ktv_chat", "expense", null, params)
    }

    private fun resetChargingStart() {
        mChargedTime = 0
    }

    /**
     * Notifies the callback, then records the confirmed role and updates mSpeaker before recording
     * starts or stops, because setRecordState reads mVoiceChatStat.role. If starting the recorder
     * fails, the audio mode is flipped, applied to the engine and tried once more. The flipped
     * mode is kept whatever the second attempt returns.
     */
    private fun handleUserRoleChanged(userId: Long, userRole: Int) {

        Analytics.logEvent("party", "onUserRoleChanged_zorro", "uid=$userId", "userRole=$userRole")
        VoiceLogger.logStreamTagged(TAG, "onUserRoleChanged: userId:$userId, role: $userRole")
        mCallback?.onRoleChanged(userRole)
        mVoiceChatStat.role = userRole
        updateSpeakerSet(userId, userRole)
        if (setRecordState(mSupportAudioModeCommunication) != 0) {
            mSupportAudioModeCommunication = !mSupportAudioModeCommunication
            VoiceLogger.logStreamTagged(TAG, "onUserRoleChanged setAudioMode supportAudioModeCommunication:$mSupportAudioModeCommunication")
            if (mSupportAudioModeCommunication) {
                mEngine?.setAudioMode(AUDIO_MODE_COMMUNICATION)
            } else {
                mEngine?.setAudioMode(AUDIO_MODE_MEDIA)
            }
            setRecordState(mSupportAudioModeCommunication)
        }
    }

    /**
     * Only levels above 1000 from positive uids are reported, and only as speaking; nothing here
     * reports a user going quiet.
     */
    override fun onAudioVolumeIndication(audioVolumeInfos: Array<AudioVolumeInfo>?) {
        if (audioVolumeInfos?.isNotEmpty() == true) {
            audioVolumeInfos.forEach {
                val uid = it.uid.toLong()
                val volume = it.level
                if (volume > 1000 && uid > 0) {
                    mCallback?.onRemoteSpeaking(uid, true, volume)
                }
            }
        }
    }

    override fun onFirstVideoFrameDecoded(streamId: String) {}

    override fun onFirstAudioFrameDecoded(streamId: String?) {
        Analytics.logEvent("party", "onFirstAudioFrameDecoded_zorro")
        VoiceLogger.logStreamTagged(TAG, "onFirstRemoteAudioFrameComing: $streamId")
        // A null stream id is reported as user 0.
        mCallback?.onFirstAudioRender(streamId?.toLong() ?: 0)
    }

    /**
     * Role 2 adds the user to the speaker set; any other role removes the user, which changes
     * nothing when the user is absent.
     */
    private fun updateSpeakerSet(userId: Long, userRole: Int) {

        if (userRole == 2) {
            mSpeaker[userId] = 1
        } else {
            if (mSpeaker.containsKey(userId)) {
                mSpeaker.remove(userId)
            }
        }
    }

    /**
     * A close-down that follows a deliberate reset keeps the state and raises no onLeave, because
     * onLogOutState will log in again. Only an unplanned close clears confirmed state and reports
     * the leave.
     */
    override fun onCallClosedDown() {

        VoiceLogger.logStreamTagged(TAG, "onCallClosedDown resetForConnectFail:$mResetForConnectFail resetForSignalFail:$mResetForSignalFail mResetForCallSetUpFail:$mResetForCallSetUpFail")
        if (mResetForConnectFail) {
            Analytics.logEvent("party", "onCallClosedDown_zorro", "desc=mResetForConnectFail")
        }
        if (mResetForCallSetUpFail) {
            Analytics.logEvent("party", "onCallClosedDown_zorro", "desc=mResetForCallSetUpFail")
        }
        if (mResetForSignalFail) {
            Analytics.logEvent("party", "onCallClosedDown_zorro", "desc=mResetForSignalFail")
        }
        if (mResetForServiceUpdate) {
            Analytics.logEvent("party", "onCallClosedDown_zorro", "desc=mResetForServiceUpdate")
        }
        // 非重连引起的才发送网路关闭状态
        if (!mResetForConnectFail && !mResetForSignalFail && !mResetForCallSetUpFail && !mResetForServiceUpdate) {
            clearStat()
            mCallback?.onLeave()
        }
    }

    /**
     * Every added stream is treated as a speaker with role 2, so it will be reported when its
     * stream is removed. The id is parsed as a Long.
     */
    override fun onMediaStreamAdded(streamId: String?, mediaType: MediaType?) {
        Analytics.logEvent("party", "onMediaStreamAdded_zorro", "uid=$streamId", "mediaType=$mediaType")
        VoiceLogger.logStreamTagged(TAG, "onMediaStreamAdded: userId: $streamId, mediaType: $mediaType")
        streamId?.let {
            updateSpeakerSet(it.toLong(), 2)
            mCallback?.onRemoteUserJoined(it.toLong())
        }
    }

    override fun setAudioParameter(type: Int, enabled: Boolean) {}

    override fun renewToken(token: String) {
    }

    /**
     * Second half of a deliberate reset: when a session is still requested (userId is not 0) and
     * any reset flag is set, it logs in again with the same arguments and clears all four flags.
     * onLogInState then sets the call up again. When userId is 0, as after resetState, no login
     * happens.
     */
    override fun onLogOutState(state: State?) {

        VoiceLogger.logStreamTagged(TAG, "onLogOutState: $state ")
        if (mResetForConnectFail) {
            Analytics.logEvent(
                "party",
                "onLogOutState_zorro",
                "state=$state",
                "desc=mResetForConnectFail",
                "uid=$userId"
            )
        }
        if (mResetForCallSetUpFail) {
            Analytics.logEvent(
                "party",
                "onLogOutState_zorro",
                "state=$state",
                "desc=mResetForCallSetUpFail",
                "uid=$userId"
            )
        }
        if (mResetForSignalFail) {
            Analytics.logEvent(
                "party",
                "onLogOutState_zorro",
                "state=$state",
                "desc=mResetForSignalFail",
                "uid=$userId"
            )
        }
        if (mResetForServiceUpdate) {
            Analytics.logEvent(
                "party",
                "onLogOutState_zorro",
                "state=$state",
                "desc=mResetForServiceUpdate",
                "uid=$userId"
            )
        }
        if (userId != 0L && (mResetForConnectFail || mResetForCallSetUpFail || mResetForSignalFail || mResetForServiceUpdate)) {
            // 设置直播模式
            mEngine?.setProfile(PROFILE_VOICE_CHAT_ROOM)
            mEngine?.logIn(getChannelName(), roomId.toString(), userId.toString(), mAppId, "", true, 20 * 1000)
            mResetForConnectFail = false
            mResetForCallSetUpFail = false
            mResetForSignalFail = false
            mResetForServiceUpdate = false
        }
    }

    /**
     * Forwards the local stats once and each remote entry's stats by uid; values the engine does
     * not supply are passed as 0.
     */
    override fun OnRtcStats(rtcStats: RtcStats?) {

        if (rtcStats != null) {
            if (rtcStats.localAudioStats != null) {
                mCallback?.onLocalAudioStats(
                    0,
                    rtcStats.localAudioStats.sentBitrateKbps,
                    rtcStats.localAudioStats.lostPercent.toFloat(),
                    rtcStats.localAudioStats.delayMs
                )
            }
            if (rtcStats.remoteAudioTransportStats != null) {
                val size = rtcStats.remoteAudioTransportStats.size
                for (i in 0 until size) {
                    val info =
                        "${rtcStats.remoteAudioTransportStats[i].receivedBitrateKbps}kbps, lost percent:${rtcStats.remoteAudioTransportStats[i].lostPercent}, uid:${rtcStats.remoteAudioTransportStats[i].uid}"
                    VoiceLogger.logStreamTagged(TAG, "OnRemoteAudioStats: $info")
                    mCallback?.onRemoteAudioStats(
                        rtcStats.remoteAudioTransportStats[i].uid.toLong(),
                        0,
                        rtcStats.remoteAudioTransportStats[i].receivedBitrateKbps,
                        rtcStats.remoteAudioTransportStats[i].lostPercent.toFloat(),
                        rtcStats.remoteAudioTransportStats[i].delayMs,
                        0
                    )
                }
            }
        }
    }

    /**
     * Acts only on success. The audio mode follows mSupportAudioModeCommunication, and the call
     * direction follows mChannelRole: 2 sends and receives, anything else receives only.
     */
    override fun onLogInState(state: State?) {
        VoiceLogger.logStreamTagged(TAG, "onLogInState: code: $state  ==${this.hashCode()}")
        Analytics.logEvent("party", "onLogInState_zorro", "state=$state")

        if (state == State.SUCCESS) {
            if (mSupportAudioModeCommunication) {
                mEngine?.setAudioMode(AUDIO_MODE_COMMUNICATION)
            } else {
                mEngine?.setAudioMode(AUDIO_MODE_MEDIA)
            }
            if (mChannelRole == 2) {
                // setUpCall中会触发onCallSetUp
                setUpMediaCall(MediaDirection.MEDIA_SENDRECV)
            } else {
                setUpMediaCall(MediaDirection.MEDIA_RECVONLY)
            }
        }
    }

    /**
     * Returns setUpCall's result, or 0 when there is no engine. The timeout passed in grows with
     * earlier setup failures.
     */
    private fun setUpMediaCall(mediaDirection: MediaDirection?): Int {

        mEngine?.setAudioSource(true, 48000, 1)
        val audioRouting: AudioMode = if (mSupportAudioModeCommunication) {
            AUDIO_MODE_COMMUNICATION
        } else {
            AUDIO_MODE_MEDIA
        }

        val config = MediaConfig(
            MediaType.MEDIA_AUDIO,
            mediaDirection,
            640,
            480,
            800,
            300,
            false,
            true,
            AudioCodec.AUDIO_CODEC_OPUS,
            false,
            "",
            null
        )
        return mEngine?.setUpCall(config, 0, mCallSetUpTimeout) ?: 0
    }

    /**
     * Starts at 20 * 1000 and grows by 5 * 1000 for each failed setup: after two failures the next
     * setUpCall gets 30000. mCallSetUpFailCount is shared with onError and decides when to give
     * up.
     */
    private var mCallSetUpTimeout = 20 * 1000
    private var mCallSetUpFailCount = 0
    private var mCallSetUpCounter = 0

    /**
     * On success the session is confirmed in this order: volume indication is enabled, the stored
     * mute is applied, mVoiceChatStat is filled from mChannelRole, and the speaker set and
     * charging start are updated. Recording then starts for speakers, with the same audio-mode
     * fallback as handleUserRoleChanged, the reconnect loop starts and onJoinSuccess is raised.
     */
    override fun onCallSetUp(state: State?) {

        VoiceLogger.logStreamTagged(TAG, "onCallSetUp: code: $state")
        Analytics.logEvent(
            "party",
            "onCallSetUp_zorro",
            "state=$state",
            "uid=$userId",
            "isVoiceMute=$mVoiceMute"
        )
        VoiceLogger.logStreamTagged(TAG, "onJoinChannelSuccess: channel: $mChannelRole, mRoomId: $roomId, mUserId: $userId")
        // All retry counters and the timeout return to their first values once a call is set up.
        if (state == State.SUCCESS) {
            mResetForCallSetUpFail = false
            mCallSetUpFailCount = 0
            mCallSetUpCounter = 0
            mCallSetUpTimeout = 20 * 1000
            // onJoinChannelSuccess
            val roomId = roomId
            mEngine?.enableAudioVolumeIndication(300)
            mEngine?.muteLocalAudioStream(mVoiceChatStat.isMute)
            updateStat(userId, mChannelRole, roomId, true)
            updateSpeakerSet(userId, mChannelRole)
            updateChargingState(true)
            if (setRecordState(mSupportAudioModeCommunication) != 0) {
                mSupportAudioModeCommunication = !mSupportAudioModeCommunication
                if (mSupportAudioModeCommunication) {
                    mEngine?.setAudioMode(AUDIO_MODE_COMMUNICATION)
                } else {
                    mEngine?.setAudioMode(AUDIO_MODE_MEDIA)
                }
                setRecordState(mSupportAudioModeCommunication)
            }
            scheduleReconnect()
            mCallback?.onJoinSuccess(userId, mChannelRole, roomId)
        } else {
            // While the count is 0 to 4, it retries by tearing down with mResetForCallSetUpFail
            // set, which makes onLogOutState log in again. Once the count reaches 5, the failure
            // is reported as -1002 and no retry happens.
            if (mCallSetUpFailCount < 5) {
                // reset
                mResetForCallSetUpFail = true
                mEngine?.closeDownCall(true)
                mEngine?.logOut(true)
                mCallSetUpFailCount++
                mCallSetUpCounter++
                mCallSetUpTimeout = 20 * 1000 + mCallSetUpCounter * 5 * 1000
            } else {
                // error
                mCallback?.onError(-1002)
            }
        }
    }

    /**
     * Null and unlisted codes map to -1099.
     */
    private fun mapErrorCode(code: ErrorCode?): Int {
        return when (code) {
            ErrorCode.ERROR_LOGIN_TIMEOUT -> -1001
            ErrorCode.ERROR_SETUP_CALL_TIMEOUT -> -1002
            ErrorCode.ERROR_KICKED_BY_REMOTE -> -1006
            else -> -1099
        }
    }

    override fun onRoomDestroy(roomId: String?) {}

    private fun post(block: () -> Unit) {
        mHandler.post(block)
    }

    /**
     * The error is handled on the main thread. Media, signal and service-update failures retry the
     * same way as a failed call setup and share mCallSetUpFailCount. The count keeps rising past
     * 5, so each later such error reports -1002 again; all other errors go straight to the
     * callback through mapErrorCode.
     */
    override fun onError(error: ErrorCode?, message: String?) {
        Analytics.logEvent(
            "party",
            "onError_zorro",
            "error=$error",
            "uid=$userId"
        )
        VoiceLogger.logStreamTagged(TAG, "onError: " + error)

        post {
            when (error) {
                ErrorCode.ERROR_MEDIA_CONNECTION_FAILURE, ErrorCode.ERROR_SIGNAL_CONNECTION_FAILURE, ErrorCode.ERROR_SERVICE_UPDATE -> {
                    // 重连5次失败，返回Error
                    if (mCallSetUpFailCount < 5) {
                        if (error == ErrorCode.ERROR_MEDIA_CONNECTION_FAILURE) {
                            mResetForConnectFail = true
                        }
                        if (error == ErrorCode.ERROR_SIGNAL_CONNECTION_FAILURE) {
                            mResetForSignalFail = true
                        }
                        if (error == ErrorCode.ERROR_SERVICE_UPDATE) {
                            mResetForServiceUpdate = true
                        }
                        mEngine?.closeDownCall(true)
                        mEngine?.logOut(true)
                    } else {
                        mCallback?.onError(-1002)
                    }
                    mCallSetUpFailCount++
                }
                else -> {
                    mCallback?.onError(mapErrorCode(error))
                }
            }
        }
    }

    override fun onFirstMediaFrameSent() {
    }

    override fun onVideoEncodingRateSet(bitrate: Int, encRate: Int) {}

    override fun onVideoLayoutReceived(layout: String?) {}

    override fun onVideoKeyFrameRequest() {}

    override fun onMediaStreamRemoved(streamId: String?) {
        Analytics.logEvent("party", "onMediaStreamRemoved_zorro", "uid=$streamId")
        VoiceLogger.logStreamTagged(TAG, "onMediaStreamRemoved: userId: $streamId")
        // Only users in the speaker set are reported as having left; the stream id is parsed as a
        // Long.
        val needNotifyLeft = streamId != null && mSpeaker.containsKey(streamId.toLong())
        if (needNotifyLeft) {
            mCallback?.onRemoteUserLeft(streamId?.toLong() ?: 0)
        }
        // Removal uses role 1; a null id removes key 0.
        updateSpeakerSet(streamId?.toLong() ?: 0, 1)
    }


    /**
     * Also restarts the out-of-sync count for the next session.
     */
    private fun cancelReconnect() {
        mReconnectionWithWifiCount = 0
        mHandler.removeCallbacks(mRunnable)
    }

    /**
     * Leaves mAudioController null, so every music getter returns its fallback value.
     */
    private fun releaseAudioController() {
        mAudioController?.destroy()
        mAudioController = null
    }

    private val maxReconnectCount = 5

    /**
     * 延迟重连
     */
    private fun scheduleReconnect() {

        // Cancelling first keeps only one loop running when a call is set up again.
        cancelReconnect()
        val delay = 500L
        mHandler.postDelayed(mRunnable, delay)
    }

    /**
     * 录音
     */
    private fun startRecord(context: Context?, isCommunication: Boolean): Int {

        // Each start builds a new controller. Modes other than 0 and 1 leave none, so ret falls
        // back to 0.
        releaseAudioController()
        when (businessMode) {
            0 -> mAudioController = ChatAudioController()
            1 -> mAudioController = VocalChallengeController()
        }
        if (mVoiceMute) {
            mAudioController?.setPitch(1)
        } else {
            mAudioController?.setPitch(0)
        }

        mAudioController?.setTempo(2)
        mAudioController?.setVolume(2, 80)
        mAudioController?.setVolume(1, 30)
        mAudioController?.selectTrack(50)

        var latency = RecordDataUtils.getInstance().getControlLatencyAdjust()
        // A latency adjustment of -9999 (none set) falls back to the default latency.
        if ((-9999) == latency) {
            latency = RecordDataUtils.getInstance().getDefaultLatency().toInt()
        }
        mAudioController?.setUseFixedRate(true)
        val ret = mAudioController?.startRecording(
            context,
            AudioInfoProvider.getSystemAudioInfo(),
            latency.toDouble(),
            isCommunication
        ) ?: 0

        VoiceLogger.logStreamTagged(TAG, "startRecord ret:$ret isVoiceMute:$mVoiceMute")
        Analytics.logEvent("party", "startRecord_zorro", "ret=$ret", "isCommunicationMode=$isCommunication", "isVoiceMute=$mVoiceMute")
        // On failure the controller is released, so the caller gets a nonzero code and no
        // controller remains. On success the effect type is set to none and onAudioStart is
        // raised.
        if (ret != 0) {
            releaseAudioController()
        } else {
            mAudioController?.setEffectType(AudioEffectType.NONE)
            mCallback?.onAudioStart()
        }
        return ret
    }

    /**
     * 根据一系列状态决定是否启动录音&伴奏
     *
     * @return 录音返回码
     */
    private fun setRecordState(isCommunication: Boolean): Int {

        VoiceLogger.logStreamTagged(TAG, "set record state: $role, ${mVoiceChatStat.role}")
        Analytics.logEvent("party", "setRecordState_zorro", "role=${mVoiceChatStat.role}")
        var ret = 0
        // Only a confirmed speaker records. Everyone else has the controller released and gets 0,
        // so the audio-mode fallback never runs for listeners.
        if (mVoiceChatStat.role == 2) {
            ret = startRecord(mContext, isCommunication)
        } else {
            releaseAudioController()
        }
        return ret
    }
}
