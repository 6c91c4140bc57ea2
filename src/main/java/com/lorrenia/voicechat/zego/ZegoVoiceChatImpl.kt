/*
 * Puts the VoiceChat interface on top of the Zego live-room SDK for audio-only rooms. initSdk must
 * run first: it builds a fresh set of callback objects and a ZegoLiveRoom, and until then every
 * liveRoom call is skipped by its safe call. joinRoom saves the requested user, role and room,
 * starts the SDK, registers the callbacks, creates the music and effect players and sends the
 * login. ZegoLoginCallback then copies the requested state into voiceStat, starts playing the
 * streams already in the room and starts the reconnect timer. The nested callbacks hold this
 * object weakly, keep the speakers and pushers maps up to date and forward events to
 * VoiceChatCallback, while all delayed retries run on one main-looper handler that leaveRoom
 * clears.
 */
package com.lorrenia.voicechat.zego

import android.content.Context
import android.graphics.Bitmap
import android.os.Handler
import android.os.Looper
import com.lorrenia.common.utils.Analytics
import com.lorrenia.quasato.controller.ChatController
import com.lorrenia.quasato.user.UserManager
import com.lorrenia.voicechat.VoiceChat
import com.lorrenia.voicechat.VoiceChatCallback
import com.lorrenia.voicechat.core.VoiceLogger
import com.lorrenia.voicechat.core.VoiceUserState
import com.zego.zegoavkit2.IZegoMediaPlayerWithIndexCallback
import com.zego.zegoavkit2.ZegoMediaPlayer
import com.zego.zegoavkit2.mediaside.IZegoMediaSideCallback
import com.zego.zegoavkit2.mediaside.ZegoMediaSideInfo
import com.zego.zegoavkit2.soundlevel.IZegoSoundLevelCallback
import com.zego.zegoavkit2.soundlevel.ZegoSoundLevelInfo
import com.zego.zegoavkit2.soundlevel.ZegoSoundLevelMonitor
import com.zego.zegoliveroom.ZegoLiveRoom
import com.zego.zegoliveroom.callback.IZegoAVEngineCallback
import com.zego.zegoliveroom.callback.IZegoInitSDKCompletionCallback
import com.zego.zegoliveroom.callback.IZegoLivePlayerCallback2
import com.zego.zegoliveroom.callback.IZegoLivePublisherCallback
import com.zego.zegoliveroom.callback.IZegoLoginCompletionCallback
import com.zego.zegoliveroom.callback.IZegoRoomCallback
import com.zego.zegoliveroom.entity.ZegoPlayStreamQuality
import com.zego.zegoliveroom.entity.ZegoPublishStreamQuality
import com.zego.zegoliveroom.entity.ZegoStreamInfo
import java.lang.ref.WeakReference
import java.nio.ByteBuffer

/**
 * Keeps two copies of the session: the requested one in userId, role, roomId and connected, and
 * the one the SDK has confirmed in voiceStat. isStatSynced compares them. joinRoom will not log in
 * again while they already match, and the reconnect task keeps retrying a role change until they
 * agree.
 */
class ZegoVoiceChatImpl : VoiceChat {

    /**
     * Period of the repeating reconnect task in milliseconds. The first run comes 500 ms after a
     * successful login, then one run every 5000 ms.
     */
    private val reconnectIntervalMs = 5000L
    /**
     * Every delayed login, publish and play retry and the reconnect task is posted here. They all
     * run on the main thread, and leaveRoom cancels every one of them with a single
     * removeCallbacksAndMessages(null).
     */
    private val handler = Handler(Looper.getMainLooper())
    private val directBuffer: ByteBuffer
    /**
     * True only when the last setVoiceMute argument was 1; isVoiceMuted returns it.
     */
    private var voiceMuted: Boolean = false
    /**
     * Created only by joinRoom in BUSINESS_MOOD_PARTY mode. In any other mode every
     * audioPreProcess call is skipped by its safe call.
     */
    private var audioPreProcess: ZegoVoiceAudioPreProcess? = null

    // Zego 应用签名（占位，需替换为真实值）
    private val appSignature: ByteArray = ByteArray(32)

    /**
     * State the SDK has confirmed. saveInternalStat fills it after a successful login. changeRole,
     * reconnect and muteLocalAudio change it only when their SDK call returned true, and
     * cleanInternalStat resets it.
     */
    private var voiceStat: VoiceUserState
    /**
     * Maps a user id to 1 while that user publishes, including the local user as broadcaster.
     * updateSpeakers only ever writes 1 and removes users who stop, so every key counts as a
     * speaker.
     */
    private val speakers: MutableMap<Long, Int>
    /**
     * Keyed by the ID of each remote stream being played. The value counts back-to-back play
     * failures for the retry delay in ZegoPlayerCallback, and a successful play resets it to 0.
     */
    private val pushers: MutableMap<String, Int>
    /**
     * Stream IDs muted while their user was not publishing; the value is only a marker. When
     * onStreamUpdated reports one of these streams it sets play volume 0, and it sets 100 for any
     * other stream.
     */
    private val muteUsers: HashMap<String, Int>

    /**
     * Number of back-to-back failed logins. It is also the delay multiplier, so the n-th retry
     * waits n seconds.
     */
    private var loginRetryCount:Long = 0
    /**
     * Number of back-to-back failed publishes, with the same seconds-per-retry delay in
     * ZegoPublisherCallback.
     */
    private var publishRetryCount:Long = 0
    /**
     * Role at which changeRole, reconnect and onLoginCompletion publish the local stream; any
     * other role stops publishing. It has the same value as CLIENT_ROLE_BROADCASTER, which
     * updateSpeakers and updateRecordState test.
     */
    private val publisherRole = 2
    private var context: Context? = null

    private var liveRoom: ZegoLiveRoom? = null
    private var loginCallback: IZegoLoginCompletionCallback? = null
    private var roomCallback: IZegoRoomCallback? = null
    private var publisherCallback: IZegoLivePublisherCallback? = null
    private var playerCallback: IZegoLivePlayerCallback2? = null
    /**
     * Background music player with index 1, the only index for which onPlayEnd notifies the music
     * listener.
     */
    private var mediaPlayer: ZegoMediaPlayer? = null
    private var auxMediaPlayer:ZegoMediaPlayer? = null
    /**
     * Player with index 2, used only by loadBackgroundMusic.
     */
    private var effectPlayer:ZegoMediaPlayer? = null
    /**
     * Last path given to playBackgroundMusic. It is kept even when no player exists to play it.
     */
    private var backgroundMusicPath = ""
    private var backgroundMusicVolume = 50

    /**
     * Set by a start or resume and cleared by stop, pause and stopRecord. onPlayEnd calls the
     * music listener only while it is true.
     */
    private var backgroundMusicPlaying = false

    private var soundLevelCallback: IZegoSoundLevelCallback? = null
    private var mediaSideInfo: ZegoMediaSideInfo
    private var mediaSideCallback: IZegoMediaSideCallback? = null
    private var mediaPlayerCallback: IZegoMediaPlayerWithIndexCallback? = null
    private var initCallback: IZegoInitSDKCompletionCallback? = null
    private var avEngineCallback: IZegoAVEngineCallback? = null
    private var listener: ChatController.ChatEndListener? = null

    /**
     * Stays -1 until initSdk stores the mode. joinRoom compares it with BUSINESS_MOOD_PARTY.
     */
    private var businessMode = -1

    private var callback: VoiceChatCallback? = null

    /**
     * Requested state, written by saveExternalStat in joinRoom and by changeRole, and compared
     * against voiceStat in isStatSynced.
     */
    private var userId: Long = 0
    private var roomId: Long = 0
    private var role: Int = 0
    /**
     * Role passed to the last joinRoom. onLoginCompletion uses this value, not role, to fill
     * voiceStat, decide whether to publish and report onJoinSuccess.
     */
    private var pendingRole: Int = 0
    private var connected: Boolean = false

    private var reconnectCount: Int = 0

    init {
        voiceStat = VoiceUserState(8)
        speakers = HashMap()
        muteUsers = HashMap()
        pushers = HashMap()
        directBuffer = ByteBuffer.allocateDirect(1000)
        mediaSideInfo = ZegoMediaSideInfo()
    }

    /**
     * Saves only the requested state; nothing is sent to the SDK here.
     */
    private fun saveExternalStat(userId: Long, role: Int, roomId: Long, connected: Boolean) {
        VoiceLogger.logStreamTagged(TAG, "saveExternalStat userId:$userId role:$role roomId:$roomId connected:$connected")
        this.userId = userId
        this.role = role
        this.roomId = roomId
        this.connected = connected
    }

    /**
     * Called only from a successful onLoginCompletion, which is what makes isStatSynced true after
     * a join. uid is stored, but isStatSynced never compares it.
     */
    private fun saveInternalStat(userId: Long, role: Int, roomId: Long, connected: Boolean) {
        VoiceLogger.logStreamTagged(TAG, "saveInternalStat userId:$userId role:$role roomId:$roomId connected:$connected")
        voiceStat.uid = userId
        voiceStat.role = role
        voiceStat.roomId = roomId
        voiceStat.isConnected = connected
    }

    /**
     * Marks voiceStat disconnected and empties the speaker map before resetting voiceStat.
     * leaveRoom calls it only after it has read the speakers whose streams it must stop.
     */
    private fun cleanInternalStat() {
        VoiceLogger.logStreamTagged(TAG, "cleanInternalStat")
        voiceStat.isConnected = false
        speakers.clear()
        voiceStat.reset()
    }

    /**
     * Ignores uid and mute. Example: after a failed changeRole(2), role is 2 while voiceStat.role
     * is still 1, so this returns false and the reconnect task tries the switch again.
     */
    private fun isStatSynced(): Boolean {
        return connected == voiceStat.isConnected
                && role == voiceStat.role
                && roomId == voiceStat.roomId
    }

    /**
     * Matches one or more ASCII digits only. An empty, signed or non-numeric UserManager id is
     * therefore skipped instead of reaching toLong.
     */
    private fun isNumeric(s: String): Boolean {
        return Regex("^[0-9]+$").matches(s)
    }

    /**
     * Tears down any earlier session first, without firing onLeave, then builds new callbacks
     * bound to this instance and a new ZegoLiveRoom. No connection is made here, because joinRoom
     * does the SDK init and login. Always returns true.
     */
    override fun initSdk(businessMode: Int, context: Context): Boolean {
        destroySdk()
        this.context = context
        this.businessMode = businessMode
        initCallback = InitCallback()
        roomCallback = ZegoRoomCallback(this)
        loginCallback = ZegoLoginCallback(this)
        publisherCallback = ZegoPublisherCallback(this)
        playerCallback = ZegoPlayerCallback(this)
        mediaPlayerCallback = ZegoMediaPlayerCallback(this)
        avEngineCallback = ZegoAVEngineCallback(this)
        soundLevelCallback = ZegoSoundLevelCallback(this)
        mediaSideCallback = ZegoMediaSideCallback(this)

        ZegoLiveRoom.setTestEnv(false)
        ZegoLiveRoom.setConfig("prefer_play_ultra_source=1")
        liveRoom = ZegoLiveRoom()

        Analytics.logEvent("party", "initSDK_Zego", "mode=" + businessMode)
        VoiceLogger.logStreamTagged(TAG, "init sdk: " + getStreamType() + ", " + getSdkVersion() + ", mode: " + businessMode)
        return true
    }

    /**
     * Runs leaveRoom with notifyOnLeave cleared so the callback's onLeave is not fired, then sets
     * the flag back for later explicit leaves.
     */
    override fun destroySdk() {
        VoiceLogger.logStreamTagged(TAG, "destroy")
        Analytics.logEvent("party", "destroy_Zego")
        notifyOnLeave = false
        this.leaveRoom()
        notifyOnLeave = true
    }

    override fun setCallback(callback: VoiceChatCallback) {
        VoiceLogger.logStreamTagged(TAG, "set callback: $callback")
        this.callback = callback
    }

    /**
     * The requested state is saved before isStatSynced, so calling again for the same room and
     * role after a completed login returns false without logging in again. The return value only
     * tells whether loginRoom accepted the request; the result arrives later in ZegoLoginCallback.
     */
    override fun joinRoom(userId: Long, role: Int, roomId: Long, token: String?): Boolean {
        if (businessMode == BUSINESS_MOOD_PARTY) {
            audioPreProcess = ZegoVoiceAudioPreProcess()
        }
        pendingRole = role
        saveExternalStat(userId, role, roomId, true)
        if (isStatSynced()) return false
        ZegoLiveRoom.setAudioDeviceMode(4)
        // The user must be set before initSDK and loginRoom, and the same numeric string later
        // serves as this user's publish stream ID.
        ZegoLiveRoom.setUser(userId.toString(), userId.toString())
        // 应用 ID 为占位值，需替换为真实值
        liveRoom?.initSDK(0L, appSignature, initCallback)
        liveRoom?.setZegoRoomCallback(roomCallback)
        liveRoom?.setZegoLivePublisherCallback(publisherCallback)
        liveRoom?.setZegoLivePlayerCallback(playerCallback)
        mediaSideInfo.setMediaSideFlags(true, true, 0)
        mediaSideInfo.setZegoMediaSideCallback(mediaSideCallback)
        ZegoSoundLevelMonitor.getInstance().setCycle(300)
        ZegoSoundLevelMonitor.getInstance().setCallback(soundLevelCallback)
        ZegoSoundLevelMonitor.getInstance().start()

        // Players are created only when leaveRoom has released them. Both share one callback and
        // are told apart by the index given to init: 1 for music, 2 for effects.
        if (mediaPlayer == null) {
            mediaPlayer = ZegoMediaPlayer()
            mediaPlayer?.init(1, 1)
            mediaPlayer?.setEventWithIndexCallback(mediaPlayerCallback)
        }
        if(effectPlayer == null){
            effectPlayer = ZegoMediaPlayer()
            effectPlayer?.init(1, 2)
            effectPlayer?.setEventWithIndexCallback(mediaPlayerCallback)
        }
        liveRoom?.setCaptureVolume(100);
        // false when initSdk has not created liveRoom.
        var ret = liveRoom?.loginRoom(roomId.toString(), 2, loginCallback) ?: false
        VoiceLogger.logStreamTagged(TAG, "joinRoom")
        Analytics.logEvent("party", "joinRoom_Zego",
            "channelName=" + roomId, "userAccount=" + userId)
        return ret
    }

    /**
     * The order matters. Remote streams are stopped while speakers still lists them, publishing
     * and the players are stopped before logout, and the SDK is uninitialised last. Every queued
     * retry is then dropped, and onLeave fires unless destroySdk is calling.
     */
    override fun leaveRoom() {
        VoiceLogger.logStreamTagged(TAG, "leaveRoom")
        // Must run before cleanInternalStat empties speakers. When the local user is a
        // broadcaster, its id is included too, because onLoginCompletion adds it.
        val speakerIds = getAudioSpeakers()
        if (speakerIds.size > 0) {
            for (uid in speakerIds) {
                VoiceLogger.logStreamTagged(TAG, "leaveRoom stopPlayingStream uid:" + uid)
                Analytics.logEvent("party", "leaveRoom_stopPlayingStream_Zego",
                    "uid=" + uid)
                liveRoom?.stopPlayingStream(uid.toString())
            }
        }
        ZegoSoundLevelMonitor.getInstance().stop();
        liveRoom?.stopPublishing()
        mediaPlayer?.stop()
        mediaPlayer?.setEventWithIndexCallback(null)
        // Players are set to null so that the next joinRoom creates and initialises fresh ones.
        mediaPlayer = null
        auxMediaPlayer?.stop()
        auxMediaPlayer?.setEventWithIndexCallback(null)
        auxMediaPlayer = null
        effectPlayer?.stop()
        effectPlayer?.setEventWithIndexCallback(null)
        effectPlayer = null
        liveRoom?.logoutRoom()
        cleanInternalStat()
        // Sets capture volume to 0 and stops music. Capture stays muted until startRecord or
        // setVoiceMute(0).
        stopRecord()
        liveRoom?.unInitSDK()
        Analytics.logEvent("party", "leaveChannel_Zego")
        audioPreProcess?.release()
        stopReconnectTimer()
        // Removes pending login, publish and play retries along with the reconnect task, so none
        // of them runs against the uninitialised SDK.
        handler.removeCallbacksAndMessages(null)
        if (notifyOnLeave) callback?.onLeave()
    }

    /**
     * Cleared only for the duration of destroySdk's leaveRoom call.
     */
    private var notifyOnLeave = true

    /**
     * Posts itself again before calling reconnect, so it keeps running every reconnectIntervalMs
     * until stopReconnectTimer. This holds even when reconnect returns at once because the state
     * is in sync.
     */
    private val reconnectTask = object : Runnable {
        override fun run() {
            handler.postDelayed(this, reconnectIntervalMs)
            reconnect()
        }
    }

    /**
     * Removing the task before posting it keeps only one copy queued when logins succeed more than
     * once.
     */
    private fun restartReconnectTimer() {
        stopReconnectTimer()
        handler.postDelayed(reconnectTask, 500)
    }

    private fun stopReconnectTimer() {
        reconnectCount = 0;
        handler.removeCallbacks(reconnectTask)
    }

    /**
     * Repairs only the role. When voiceStat is connected and role differs from voiceStat.role, it
     * publishes or stops publishing. On success it updates voiceStat, the speaker map, recording
     * state and the callback, in the same way as changeRole. A difference in room or connection
     * alone leads only to logging.
     */
    fun reconnect() {
        if (isStatSynced()) return
        Analytics.logEvent("party", "reconnect_Zego",
            "connected=" + voiceStat.isConnected)
        VoiceLogger.logStreamTagged(TAG, "reconnect connected:" + voiceStat.isConnected)
        if (voiceStat.isConnected) {
            VoiceLogger.logStreamTagged(TAG, "reconnect mRole:$role mVoiceStat.role:" + voiceStat.role)
            if (role != voiceStat.role) {
                Analytics.logEvent("party", "setClientRole_Zego",
                    "role=" + role)
                val ret = if (role == publisherRole) {
                    liveRoom?.startPublishing(userId.toString(), userId.toString(), 0, "Audio") ?: false
                } else {
                    liveRoom?.stopPublishing() ?: false
                }
                if (ret) {
                    voiceStat.role = role
                    // The speaker entry is keyed by UserManager's id rather than userId. A missing
                    // or non-numeric id skips the update but not the recording change or the
                    // callback.
                    val uid = UserManager.getUserId()
                    if (uid != null && isNumeric(uid)) updateSpeakers(uid.toLong(), role)
                    updateRecordState()
                    callback?.onRoleChanged(role)
                }
            }
        }
    }

    override fun renewToken(token: String) {
    }

    override fun setAudioCodec(level: Int, speaking: Boolean) {
    }

    override fun setAudioParameter(level: Int, speaking: Boolean) {
    }

    /**
     * Returns the live internal object, not a copy, so callers see later changes.
     */
    override fun getVoiceChatStat(): VoiceUserState {
        VoiceLogger.logStreamTagged(TAG, "getVoiceStat")
        return voiceStat
    }

    /**
     * Builds a new object from the requested state; isConnected is not set on it.
     */
    override fun getStatSnapshot(): VoiceUserState {
        VoiceLogger.logStreamTagged(TAG, "getExternalStat")
        val voiceStat = VoiceUserState(8)
        voiceStat.uid = userId
        voiceStat.roomId = roomId
        voiceStat.role = role
        return voiceStat
    }

    /**
     * Stores the requested role before trying, so if the switch fails, the reconnect task retries
     * it every 5 s. Returns 0 when the role was already confirmed or the switch succeeded, and -1
     * when the SDK call returned false or liveRoom is null.
     */
    override fun changeRole(role: Int): Int {
        VoiceLogger.logStreamTagged(TAG, "changeRole role:" + role + " mVoiceStat.role:" + voiceStat.role)
        Analytics.logEvent("party", "changeRole_Zego",
            "role=" + role, "statRole=" + voiceStat.role)
        this.role = role
        var ret = true
        if (voiceStat.role != role) {
            ret = if (role == publisherRole) {
                liveRoom?.startPublishing(userId.toString(), userId.toString(), 0, "Audio") ?: false
            } else {
                liveRoom?.stopPublishing() ?: false
            }
            if (ret) {
                voiceStat.role = role
                val uid = UserManager.getUserId()
                if (uid != null && isNumeric(uid)) updateSpeakers(uid.toLong(), role)
                updateRecordState()
                callback?.onRoleChanged(role)
            }
        }
        VoiceLogger.logStreamTagged(TAG, "changeRole ret:$ret")
        return if (!ret) -1 else 0
    }

    /**
     * Mutes by stopping the published stream and unmutes by publishing again, while setVoiceMute
     * changes capture volume instead. isMute changes only when the SDK call returns true, and a
     * call with the current value does nothing. onLoginCompletion does not publish while isMute is
     * true.
     */
    override fun muteLocalAudio(mute: Boolean) {
        VoiceLogger.logStreamTagged(TAG, "muteLocalAudio mute:" + mute)
        Analytics.logEvent("party", "muteLocalAudio_Zego",
            "mute=" + mute)
        if (voiceStat.isMute == mute) return
        val ret = if (mute) {
            liveRoom?.stopPublishing() ?: false
        } else {
            liveRoom?.startPublishing(userId.toString(), userId.toString(), 0, "Audio") ?: false
        }
        if (ret) voiceStat.isMute = mute
    }

    /**
     * 静音远端用户；对方未推流时记录下来，等其推流后再设置音量
     */
    override fun muteRemoteAudio(uid: Long, mute: Boolean) {
        // Stream IDs equal user id strings, so a user counts as a pusher exactly when their stream
        // is in pushers.
        val isPusher = pushers.containsKey(uid.toString())
        VoiceLogger.logStreamTagged(TAG, "muteRemoteAudio userId:$uid mUserId:$userId mute:$mute isPusher:$isPusher")
        Analytics.logEvent("party", "muteRemoteAudio_Zego",
            "userId=" + uid, "mute=" + mute, "isPusher=" + isPusher)
        // Calls for the local user's own id change nothing.
        if (userId != uid) {
            if (isPusher) {
                if (mute) liveRoom?.setPlayVolume(0, uid.toString())
                else liveRoom?.setPlayVolume(100, uid.toString())
            } else {
                if (mute) muteUsers[uid.toString()] = 0
                else muteUsers.remove(uid.toString())
                VoiceLogger.logStreamTagged(TAG, "muteRemoteAudio mMuteUsers:$muteUsers mute:$mute")
            }
        }
    }

    override fun getBusinessMode(): Int {
        VoiceLogger.logStreamTagged(TAG, "getBusinessMode :$businessMode")
        return businessMode
    }

    /**
     * 获取当前SDK版本号.
     * return 当前SDK版本号.
     */
    override fun getSdkVersion(): String? {
        // "unknown" until initSdk has created liveRoom.
        val version = if (liveRoom != null) ZegoLiveRoom.version() else "unknown"
        VoiceLogger.logStreamTagged(TAG, "getSDKVersion : $version")
        return version
    }

    override fun getStreamType(): String? {
        VoiceLogger.logStreamTagged(TAG, "getStreamType :ZEGO")
        return "ZEGO"
    }

    /**
     * 获取正在讲话的主播的uid列表.
     * return 讲话主播列表.
     */
    override fun getAudioSpeakers(): Array<Long> {
        VoiceLogger.logStreamTagged(TAG, "getAudioSpeakers:")
        val speakerList: MutableList<Long> = ArrayList()
        // Every stored value is 1, so each key is returned.
        for ((key, value) in speakers) {
            VoiceLogger.logStreamTagged(TAG, "getAudioSpeakers uid:" + key + " value:" + value)
            if (value == 1) speakerList.add(key)
        }
        return speakerList.toTypedArray()
    }

    /**
     * 踢人
     * @param uid 用户id
     * @return 始终返回 true，这里只记录日志
     */
    override fun kickUser(uid: Long): Boolean {
        VoiceLogger.logStreamTagged(TAG, "kickChannelUser userId:" + uid)
        return true
    }

    /**
     * 播放背景音 音效
     * @param path 背景音文件路径
     */
    override fun loadBackgroundMusic(path: String) {
        VoiceLogger.logStreamTagged(TAG, "playBackgroundEffect filePath=$path")
        // Plays on the effect player; backgroundMusicPath and the music player are left unchanged.
        effectPlayer?.start(path, false)
    }

    /**
     * 设置background mixing文件的播放位置.

     * 调用 seekTo 可设置background mixing文件的播放位置，单位ms.
     * @param pos 播放位置，单位毫秒（ms）.
     */
    override fun setBackgroundMusicPosition(pos: Long) {
        mediaPlayer?.seekTo(pos)
    }
    /**
     * 获取当前background mixing播放的文件路径.
     * return 当前background mixing播放的文件路径.
     */
    override fun getBackgroundMusicFilePath(): String? {
        return backgroundMusicPath
    }

    /**
     * 播放背景音
     * @param path 背景音文件路径
     */
    override fun playBackgroundMusic(path: String) {
        VoiceLogger.logStreamTagged(TAG, "playBackgroundMusic filePath=$path")
        backgroundMusicPath = path
        // Stops the current track first. The flag is set only when a player exists, although the
        // path is stored either way.
        mediaPlayer?.let {
            it.stop()
            it.start(path, false)
            backgroundMusicPlaying = true
        }
    }

    override fun setMusicVolume(volume: Int) {
        VoiceLogger.logStreamTagged(TAG, "setBackgroundMusicVolume present=$volume")
        Analytics.logEvent("party", "setBackgroundMusicVolume_Zego",
            "present=" + volume)
        // The volume is stored even without a player, so getMusicVolume still reports it.
        backgroundMusicVolume = volume
        mediaPlayer?.setVolume(backgroundMusicVolume)
    }

    override fun getMusicVolume(): Int {
        return backgroundMusicVolume
    }

    /**
     * 停止播放背景音
     */
    override fun stopBackgroundMusic() {
        VoiceLogger.logStreamTagged(TAG, "backgroundMusicStop")
        mediaPlayer?.let {
            it.stop()
            backgroundMusicPlaying = false
        }

    }
    /**
     * 暂停播放背景音
     */
    override fun pauseBackgroundMusic() {
        VoiceLogger.logStreamTagged(TAG, "backgroundMusicPause")
        mediaPlayer?.let {
            it.pause()
            backgroundMusicPlaying = false
        }
    }

    /**
     * 恢复播放背景音
     */
    override fun resumeBackgroundMusic() {
        VoiceLogger.logStreamTagged(TAG, "backgroundMusicResume")
        mediaPlayer?.let {
            it.resume()
            backgroundMusicPlaying = true
        }
    }

    override fun getBackgroundMusicPosition(): Long {
        // -1 when no player exists, for example after leaveRoom.
        return mediaPlayer?.currentDuration ?: -1
    }

    override fun getBackgroundMusicDuration(): Long {
        return mediaPlayer?.duration ?: -1
    }

    /**
     * 设置采集静音
     * @param mute 1 静音，其它值恢复采集音量
     */
    override fun setVoiceMute(mute: Int) {
        VoiceLogger.logStreamTagged(TAG, "setVoiceMute mute:$mute")
        Analytics.logEvent("party", "setVoiceMute_Zego",
            "mute=" + mute)
        // mute 1 gives capture volume 0; any other value, for example 0 or 2, gives 100.
        val stat = if (mute == 1) 0 else 100
        VoiceLogger.logStreamTagged(TAG, "setVoiceMute mute:$mute")
        voiceMuted = mute == 1
        liveRoom?.setCaptureVolume(stat)
        audioPreProcess?.setMute(mute)
    }

    override fun isVoiceMuted(): Boolean {
        return this.voiceMuted
    }

    override fun setMusicListener(listener: ChatController.ChatEndListener) {
        this.listener = listener
    }

    override fun backgroundMusicIsPlaying(): Int {

        // Read from the flag only; the player itself is not asked.
        val isPlaying = if (backgroundMusicPlaying) 1 else 0
        VoiceLogger.logStreamTagged(TAG, "backgroundMusicIsPlaying : $isPlaying")
        return isPlaying
    }

    /**
     * Any role other than CLIENT_ROLE_BROADCASTER removes the user, so role 1 or 0 both drop them
     * from the map.
     */
    private fun updateSpeakers(uid: Long, role: Int) {
        VoiceLogger.logStreamTagged(TAG, "updateSpeakers")
        if (role == CLIENT_ROLE_BROADCASTER) {
            speakers[uid] = 1
        } else if (speakers.containsKey(uid)) {
            speakers.remove(uid)
        }
    }

    /**
     * Decides from voiceStat.role, the confirmed role, so callers must update voiceStat.role
     * first, as changeRole and reconnect do.
     */
    private fun updateRecordState() {
        VoiceLogger.logStreamTagged(TAG, "set record state: $role, " + voiceStat.role)
        Analytics.logEvent("party", "setRecordState_Zego",
            "role=" + voiceStat.role)
        if (voiceStat.role == CLIENT_ROLE_BROADCASTER) startRecord(context)
        else stopRecord()
    }

    /**
     * Restores capture volume to 100 before starting pre-processing, then reports onAudioStart.
     */
    private fun startRecord(context: Context?) {
        VoiceLogger.logStreamTagged(TAG, "startRecord")
        Analytics.logEvent("party", "startRecord_Zego")
        setVoiceMute(0)
        audioPreProcess?.startRecording()
        callback?.onAudioStart()
    }

    /**
     * Clears backgroundMusicPlaying before stopping the player, so a resulting onPlayEnd does not
     * call the music listener.
     */
    private fun stopRecord() {
        VoiceLogger.logStreamTagged(TAG, "stopRecord")
        Analytics.logEvent("party", "stopRecord_Zego")
        audioPreProcess?.stopRecording()
        setVoiceMute(1)
        backgroundMusicPlaying = false
        mediaPlayer?.stop()
    }
    override fun getUserId(): Long {
        return userId;
    }
    override fun getRole(): Int {
        return role
    }
    override fun getRoomId(): Long {
        return roomId;

    }
    override fun isLocalAudioMuted(): Boolean {
        return voiceStat.isMute
    }

    /**
     * The init result is only logged; nothing is changed here.
     */
    class InitCallback : IZegoInitSDKCompletionCallback {
        override fun onInitSDK(errorCode: Int) {
            VoiceLogger.logStreamTagged(TAG, "onInitSDK errorCode:$errorCode")
        }
    }

    /**
     * Holds the owner weakly, like the other callbacks, and does nothing once the owner has been
     * collected.
     */
    class ZegoRoomCallback (mZego: ZegoVoiceChatImpl) : IZegoRoomCallback {
        private val owner: WeakReference<ZegoVoiceChatImpl> = WeakReference(mZego)

        override fun onKickOut(reason: Int, roomID: String?, customReason: String?) {
            VoiceLogger.logStreamTagged(TAG, "onKickOut reason:$reason roomID:$roomID")
        }

        override fun onStreamExtraInfoUpdated(streamList: Array<out ZegoStreamInfo>?, roomID: String?) {
            VoiceLogger.logStreamTagged(TAG, "onStreamExtraInfoUpdated roomID:$roomID")
        }

        override fun onReconnect(errorCode: Int, roomID: String?) {
            VoiceLogger.logStreamTagged(TAG, "onReconnect errorCode:$errorCode roomID:$roomID")
        }
        /**
         * The only room event forwarded to the callback; kick-out, reconnect and temporary breaks
         * are only logged.
         */
        override fun onDisconnect(errorCode: Int, roomID: String?) {
            VoiceLogger.logStreamTagged(TAG, "onDisconnect errorCode:$errorCode roomID:$roomID")
            Analytics.logEvent("party", "onDisconnect_Zego",
                "errorCode=" + errorCode, "roomId=" + roomID)
            owner.get()?.callback?.onConnectionLost()
        }
        override fun onTempBroken(errorCode: Int, roomID: String?) {
            VoiceLogger.logStreamTagged(TAG, "onTempBroken errorCode:$errorCode roomID:$roomID")
        }

        /**
         * For each stream, type 2001 starts playing it, adds the user to speakers, adds the stream
         * to pushers with 0 failures and reports the join, while type 2002 does the reverse
         * without a callback. Play volume is then set from muteUsers for every entry, whatever the
         * type.
         */
        override fun onStreamUpdated(type: Int, streamList: Array<out ZegoStreamInfo>?, roomID: String?) {
            val zego = owner.get()
            if (zego == null || streamList == null) return
            Analytics.logEvent("party", "onStreamUpdated_Zego",
                "updateType=" + type, "size=" + streamList.size)
            VoiceLogger.logStreamTagged(TAG, "onStreamUpdated type:$type size:" + streamList.size)
            val tmpLiveRoom = zego.liveRoom
            for (zegoStreamInfo in streamList) {
                VoiceLogger.logStreamTagged(TAG, "onStreamUpdated userID:" + zegoStreamInfo.userID + " streamID=" + zegoStreamInfo.streamID + " extraInfo:" + zegoStreamInfo.extraInfo)
                // The stream ID is parsed before the type check; a non-numeric ID throws
                // NumberFormatException.
                val uid = zegoStreamInfo.streamID.toLong()
                if (type == 2001) {
                    tmpLiveRoom?.startPlayingStream(zegoStreamInfo.streamID, null)
                    zego.updateSpeakers(uid, CLIENT_ROLE_BROADCASTER)
                    zego.pushers[zegoStreamInfo.streamID] = 0
                    zego.callback?.onRemoteUserJoined(uid)
                    VoiceLogger.logStreamTagged(TAG, "onStreamUpdated type:$type userID:$uid")
                } else if (type == 2002) {
                    tmpLiveRoom?.stopPlayingStream(zegoStreamInfo.streamID)
                    zego.updateSpeakers(uid, CLIENT_ROLE_AUDIENCE)
                    zego.pushers.remove(zegoStreamInfo.streamID)
                    VoiceLogger.logStreamTagged(TAG, "onStreamUpdated type:$type userID:$uid")
                }
                val isMuteUser = zego.muteUsers.containsKey(zegoStreamInfo.streamID)
                Analytics.logEvent("party", "onStreamUpdated_Zego",
                    "updateType=" + type, "streamID=" + zegoStreamInfo.streamID,
                    "isMuteUsers=" + isMuteUser)
                VoiceLogger.logStreamTagged(TAG, "onStreamUpdated isMuteUsers:" + isMuteUser + " mMuteUsers:" + zego.muteUsers)
                if (isMuteUser) tmpLiveRoom?.setPlayVolume(0, zegoStreamInfo.streamID)
                else tmpLiveRoom?.setPlayVolume(100, zegoStreamInfo.streamID)
            }
        }

        override fun onRecvCustomCommand(userID: String?, userName: String?, content: String?, roomID: String?) {
            VoiceLogger.logStreamTagged(TAG, "onRecvCustomCommand userID:$userID userName:$userName content:$content roomID:$roomID")
        }
    }

    class ZegoLoginCallback(mZego: ZegoVoiceChatImpl) : IZegoLoginCompletionCallback {
        private val owner: WeakReference<ZegoVoiceChatImpl> = WeakReference(mZego)

        /**
         * Reads roomId and loginCallback when it runs, not when posted, and holds the owner
         * strongly until it runs or leaveRoom removes it.
         */
        class LoginRetryTask(private val tmpLiveRoom: ZegoLiveRoom?, private val zego: ZegoVoiceChatImpl) : Runnable {

            override fun run() {
                tmpLiveRoom?.loginRoom(zego.roomId.toString(), 2, zego.loginCallback)
            }
        }

        /**
         * On success it confirms the pending state, starts the reconnect timer, publishes when
         * needed and plays the existing streams, then reports onJoinSuccess. On failure it
         * schedules a retry with a growing delay or reports RENDER_LOGIN_RETRY_FAILED.
         */
        override fun onLoginCompletion(stateCode: Int, streamList: Array<out ZegoStreamInfo>?) {
            VoiceLogger.logStreamTagged(TAG, "onLoginCompletion stateCode:$stateCode")
            val zego = owner.get() ?: return
            val tmpLiveRoom = zego.liveRoom
            val userId = zego.userId.toString()
            Analytics.logEvent("party", "onLoginCompletion_Zego",
                "stateCode=" + stateCode)
            if (stateCode == 0) {
                zego.loginRetryCount = 0
                zego.saveInternalStat(zego.userId, zego.pendingRole, zego.roomId, true)
                zego.updateSpeakers(zego.userId, zego.pendingRole)
                tmpLiveRoom?.enableAECWhenHeadsetDetected(true)
                tmpLiveRoom?.enableLoopback(false)
                // The only place the reconnect timer is started.
                zego.restartReconnectTimer()
                if (zego.pendingRole == zego.publisherRole) {
                    // A user muted through muteLocalAudio joins as publisher without publishing.
                    if (!zego.voiceStat.isMute) {
                        tmpLiveRoom?.startPublishing(userId, userId, 0, "Audio")
                    }
                }
                // Handled like type 2001 in onStreamUpdated, except that no play volume is set
                // from muteUsers here.
                if (streamList != null) {
                    for (zegoStreamInfo in streamList) {
                        VoiceLogger.logStreamTagged(TAG, "onLoginCompletion zegoStreamInfo.userID:" + zegoStreamInfo.userID + " streamID=" + zegoStreamInfo.streamID + " zegoStreamInfo.extraInfo:" + zegoStreamInfo.extraInfo)
                        tmpLiveRoom?.startPlayingStream(zegoStreamInfo.streamID, null)
                        val uid = zegoStreamInfo.streamID.toLong()
                        zego.updateSpeakers(uid, CLIENT_ROLE_BROADCASTER)
                        zego.pushers[zegoStreamInfo.streamID] = 0
                        zego.callback?.onRemoteUserJoined(uid)
                    }
                }
                zego.callback?.onJoinSuccess(zego.userId, zego.pendingRole, zego.roomId)
            } else {
                // The check uses the value before the increment and the delay the value after it.
                // The first failure sees 0 and waits 1000 ms; the fifth sees 4 and waits 5000 ms.
                // The sixth sees 5 and reports the error, after which every later failure reports
                // it too until a success resets the count.
                if (zego.loginRetryCount++ < 5) {
                    VoiceLogger.logStreamTagged(TAG, "onLoginCompletion retry")
                    Analytics.logEvent("party", "onLoginCompletion_Retry_Zego",
                        "retryCount=" + zego.loginRetryCount)
                    //重连间隔时间按重试次数递增
                    zego.handler.postDelayed(LoginRetryTask(tmpLiveRoom, zego), 1000 * zego.loginRetryCount)
                } else {
                    VoiceLogger.logStreamTagged(TAG, "onLoginCompletion retry error")
                    zego.callback?.onError(RENDER_LOGIN_RETRY_FAILED)
                }
            }
        }
    }

    class ZegoPublisherCallback(mZego: ZegoVoiceChatImpl) : IZegoLivePublisherCallback {
        private val owner: WeakReference<ZegoVoiceChatImpl> = WeakReference(mZego)

        /**
         * Reads userId when it runs and republishes under that id as both stream ID and title.
         */
        class PublishRetryTask(private val tmpLiveRoom: ZegoLiveRoom?, private val zego: ZegoVoiceChatImpl) : Runnable {

            override fun run() {
                tmpLiveRoom?.startPublishing(zego.userId.toString(), zego.userId.toString(), 0, "Audio")
            }
        }

        /**
         * A successful state only resets the counter; voiceStat is not touched here.
         */
        override fun onPublishStateUpdate(stateCode: Int, streamID: String?, streamInfo: HashMap<String, Any>?) {
            VoiceLogger.logStreamTagged(TAG, "onPublishStateUpdate stateCode:$stateCode streamID:$streamID")
            val zego = owner.get() ?: return
            Analytics.logEvent("party", "onPublishStateUpdate_Zego",
                "stateCode=" + stateCode)
            val tmpLiveRoom = zego.liveRoom
            if (stateCode == 0) {
                zego.publishRetryCount = 0
            } else {
                // Same scheme as the login retry: five retries waiting 1 to 5 seconds, then
                // RENDER_PUBLISH_RETRY_FAILED on each further failure.
                if (zego.publishRetryCount++ < 5) {
                    VoiceLogger.logStreamTagged(TAG, "onPublishStateUpdate retry")
                    Analytics.logEvent("party", "onPublishStateUpdate_Retry_Zego",
                        "retryCount=" + zego.publishRetryCount)
                    //重连间隔时间按重试次数递增
                    zego.handler.postDelayed(PublishRetryTask(tmpLiveRoom, zego), 1000 * zego.publishRetryCount)
                } else {
                    VoiceLogger.logStreamTagged(TAG, "onPublishStateUpdate retry error")
                    zego.callback?.onError(RENDER_PUBLISH_RETRY_FAILED)
                }
            }
        }

        override fun onJoinLiveRequest(seq: Int, fromUserID: String?, fromUserName: String?, roomId: String?) {
            VoiceLogger.logStreamTagged(TAG, "onJoinLiveRequest seq:$seq fromUserID:$fromUserID fromUserName:$fromUserName roomID:$roomId")
        }

        override fun onCaptureAudioFirstFrame() {
            VoiceLogger.logStreamTagged(TAG, "onCaptureAudioFirstFrame")
        }

        override fun onCaptureVideoSizeChangedTo(width: Int, height: Int) {
        }

        override fun onPublishQualityUpdate(streamID: String?, quality: ZegoPublishStreamQuality?) {
        }

        override fun onCaptureVideoFirstFrame() {
        }

    }

    class ZegoPlayerCallback(mZego: ZegoVoiceChatImpl) : IZegoLivePlayerCallback2{
        private val owner: WeakReference<ZegoVoiceChatImpl> = WeakReference(mZego)

        /**
         * Plays the given stream ID again when run; stateCode is only stored.
         */
        class PlayStreamRetryTask(
            private val tmpLiveRoom: ZegoLiveRoom?,
            private val stateCode: Int,
            private val streamID: String?
        ) : Runnable {

            override fun run() {
                tmpLiveRoom?.startPlayingStream(streamID, null)
            }

        }
        /**
         * Retries only streams still listed in pushers, so a stream removed by type 2002 is not
         * retried. The first failure reads 0, retries at once and stores 1. The fifth reads 4,
         * waits 4000 ms and stores 5. From the sixth on, no retry is posted but the count still
         * grows. A successful play resets the count to 0.
         */
        override fun onPlayStateUpdate(stateCode: Int, streamId: String?) {
            VoiceLogger.logStreamTagged(TAG, "onPlayStateUpdate stateCode:$stateCode  streamID:$streamId")
            val zego = owner.get() ?: return
            Analytics.logEvent("party", "onPlayStateUpdate_Zego",
                "stateCode=" + stateCode, "streamID=" + streamId)
            val tmpLiveRoom = zego.liveRoom
            if (stateCode == 0) {
                if (!streamId.isNullOrEmpty()) {
                    val retry = zego.pushers[streamId]
                    if (retry != null) zego.pushers[streamId] = 0
                }
            } else if (!streamId.isNullOrEmpty() && zego.pushers[streamId] != null) {
                val retryCount = zego.pushers[streamId] ?: 5
                VoiceLogger.logStreamTagged(TAG, "onPlayStateUpdate retry mRetryPlayCount:$retryCount")
                Analytics.logEvent("party", "onPlayStateUpdate_Retry_Zego",
                    "retryCount=" + retryCount)
                if (retryCount < 5) zego.handler.postDelayed(
                    PlayStreamRetryTask(tmpLiveRoom, stateCode, streamId),
                    retryCount * 1000L
                )
                zego.pushers[streamId] = retryCount + 1
            }
        }

        override fun onPlayQualityUpdate(streamID: String?, quality: ZegoPlayStreamQuality?) {
        }
        override fun onVideoSizeChangedTo(streamID: String?, width: Int, height: Int) {
        }

        override fun onInviteJoinLiveRequest(seq: Int, fromUserID: String?, fromUserName: String?, roomId: String?) {
            VoiceLogger.logStreamTagged(TAG, "onInviteJoinLiveRequest seq:$seq roomID:$roomId  fromUserID:$fromUserID fromUserName:$fromUserName")
        }

        override fun onRecvEndJoinLiveCommand(fromUserID: String?, fromUserName: String?, roomId: String?) {
            VoiceLogger.logStreamTagged(TAG, "onRecvEndJoinLiveCommand fromUserID:$fromUserID  fromUserName:$fromUserName roomID:$roomId")
        }

        override fun onRemoteCameraStatusUpdate(streamID: String?, status: Int, reason: Int) {
        }

        override fun onRemoteMicStatusUpdate(streamID: String?, status: Int, reason: Int) {
            VoiceLogger.logStreamTagged(TAG, "onRemoteMicStatusUpdate status:$status  streamID:$streamID")
        }
        override fun onRecvRemoteAudioFirstFrame(streamID: String?) {
            VoiceLogger.logStreamTagged(TAG, "onRecvRemoteAudioFirstFrame streamID:$streamID")
        }

        override fun onRecvRemoteVideoFirstFrame(streamID: String?) {
        }

        override fun onRenderRemoteVideoFirstFrame(streamID: String?) {
        }

    }

    /**
     * Shared by both players; events arrive with the player index given to init.
     */
    class ZegoMediaPlayerCallback(mZego: ZegoVoiceChatImpl)  : IZegoMediaPlayerWithIndexCallback {
        private val owner: WeakReference<ZegoVoiceChatImpl> = WeakReference(mZego)

        override fun onPlayStart(playerIndex: Int) {
            VoiceLogger.logStreamTagged(TAG, "onPlayStart playerIndex:$playerIndex")
        }

        override fun onLoadComplete(playerIndex: Int) {
            VoiceLogger.logStreamTagged(TAG, "onLoadComplete playerIndex:$playerIndex")
        }

        override fun onPlayPause(playerIndex: Int) {
            VoiceLogger.logStreamTagged(TAG, "onPlayPause playerIndex:$playerIndex")
        }

        override fun onVideoBegin(playerIndex: Int) {
            VoiceLogger.logStreamTagged(TAG, "onVideoBegin playerIndex:$playerIndex")
        }

        override fun onSeekComplete(code: Int, millisecond: Long, playerIndex: Int) {
            VoiceLogger.logStreamTagged(TAG, "onSeekComplete code:$code millisecond:$millisecond playerIndex:$playerIndex")
        }

        override fun onBufferEnd(playerIndex: Int) {
            VoiceLogger.logStreamTagged(TAG, "onBufferEnd playerIndex:$playerIndex")
        }

        override fun onPlayStop(playerIndex: Int) {
            VoiceLogger.logStreamTagged(TAG, "onPlayStop playerIndex:$playerIndex")
        }

        override fun onProcessInterval(timestamp: Long, playerIndex: Int) {
            VoiceLogger.logStreamTagged(TAG, "onProcessInterval timestamp:$timestamp playerIndex:$playerIndex")
        }

        /**
         * Only the music player, index 1, triggers the listener, and only while
         * backgroundMusicPlaying is true; a stop, pause or stopRecord clears that flag.
         */
        override fun onPlayEnd(playerIndex: Int) {
            VoiceLogger.logStreamTagged(TAG, "onPlayEnd playerIndex:$playerIndex thread:" + Thread.currentThread())
            val zego = owner.get() ?: return
            if (playerIndex == 1) {
                VoiceLogger.logStreamTagged(TAG, "onPlayEnd isPlaying:" + zego.backgroundMusicPlaying)
                if(zego.backgroundMusicPlaying){
                    zego.listener?.onFinished()
                }
            }
        }

        override fun onPlayError(errorCode: Int, playerIndex: Int) {
            VoiceLogger.logStreamTagged(TAG, "onPlayError code:$errorCode playerIndex:$playerIndex")
        }

        override fun onSnapshot(mediaPlayerSnapshotImage: Bitmap?, playerIndex: Int) {
            VoiceLogger.logStreamTagged(TAG, "onSnapshot playerIndex:$playerIndex")
        }

        override fun onPlayResume(playerIndex: Int) {
            VoiceLogger.logStreamTagged(TAG, "onPlayResume playerIndex:$playerIndex")
        }

        override fun onBufferBegin(playerIndex: Int) {
            VoiceLogger.logStreamTagged(TAG, "onBufferBegin playerIndex:$playerIndex")
        }

        override fun onAudioBegin(playerIndex: Int) {
            VoiceLogger.logStreamTagged(TAG, "onAudioBegin playerIndex:$playerIndex")
        }
    }

    class ZegoAVEngineCallback(mZego: ZegoVoiceChatImpl)  : IZegoAVEngineCallback {
        private val owner: WeakReference<ZegoVoiceChatImpl> = WeakReference(mZego)
        override fun onAVEngineStart() {
            VoiceLogger.logStreamTagged(TAG, "onAVEngineStart")
        }

        override fun onAVEngineStop() {
            VoiceLogger.logStreamTagged(TAG, "onAVEngineStop")
        }
    }

    /**
     * Converts SDK sound levels to a 0 to 32767 amplitude per stream ID, treating the stream ID as
     * the user id.
     */
    class ZegoSoundLevelCallback(mZego: ZegoVoiceChatImpl)  : IZegoSoundLevelCallback {
        private val owner: WeakReference<ZegoVoiceChatImpl> = WeakReference(mZego)
        /**
         * Levels of 1 or less are reported as silent with 0. Above 1, level 50 gives 32767 * 50 /
         * 100 = 16383.5, truncated to 16383. The speaking flag is then true.
         */
        override fun onCaptureSoundLevelUpdate(soundLevelInfo: ZegoSoundLevelInfo?) {
            val zego = owner.get()
            if (zego == null || soundLevelInfo == null) return
            val streamId = soundLevelInfo.streamID
            if (streamId.isNotEmpty()) {
                if (soundLevelInfo.soundLevel > 1) {
                    val value = 32767 * soundLevelInfo.soundLevel / 100
                    zego.callback?.onRemoteSpeaking(streamId.toLong(), soundLevelInfo.soundLevel > 0, value.toInt())
                } else zego.callback?.onRemoteSpeaking(streamId.toLong(), false, 0)
            }
        }

        /**
         * Same conversion as the capture update, once for each stream in the array. Entries with
         * an empty stream ID are skipped, and a non-numeric ID throws on toLong.
         */
        override fun onSoundLevelUpdate(soundLevelInfo: Array<out ZegoSoundLevelInfo>?) {
            val zego = owner.get()
            if (zego == null || soundLevelInfo == null) return
            for (soundLevel in soundLevelInfo) {
                val streamId = soundLevel.streamID
                if (streamId.isNotEmpty()) {
                    if (soundLevel.soundLevel > 1) {
                        val value = 32767 * soundLevel.soundLevel / 100
                        zego.callback?.onRemoteSpeaking(streamId.toLong(), soundLevel.soundLevel > 0, value.toInt())
                    } else zego.callback?.onRemoteSpeaking(streamId.toLong(), false, 0)
                }
            }
        }
    }

    /**
     * Receives side data carried with played streams, as enabled by setMediaSideFlags in joinRoom.
     */
    class ZegoMediaSideCallback(mZego: ZegoVoiceChatImpl) : IZegoMediaSideCallback {
        private val owner: WeakReference<ZegoVoiceChatImpl> = WeakReference(mZego)
        /**
         * Only messages whose 4-byte header equals 1001 are forwarded; the rest of the data goes
         * to onMessage as a string.
         */
        override fun onRecvMediaSideInfo(streamid: String?, byteBuffer: ByteBuffer?, dataLength: Int) {
            val zego = owner.get() ?: return
            if (byteBuffer != null && 1001 == readMessageType(byteBuffer, dataLength)) {
                val token = readPayloadString(byteBuffer, dataLength)
                zego.callback?.onMessage(token)
            }
        }

        // 前 4 个字节为大端序的消息类型
        private fun readMessageType(buffer: ByteBuffer, length: Int): Int {
            // Uses absolute gets, so the buffer position is not moved. Returns -1 when either the
            // given length or the limit is below 4. Example: bytes 00 00 03 E9 give 0x3E9 = 1001.
            if (length < 4 || buffer.limit() < 4) return -1
            return ((buffer.get(0).toInt() and 0xff) shl 24) or
                    ((buffer.get(1).toInt() and 0xff) shl 16) or
                    ((buffer.get(2).toInt() and 0xff) shl 8) or
                    (buffer.get(3).toInt() and 0xff)
        }

        private fun readPayloadString(buffer: ByteBuffer, length: Int): String {
            // The payload ends at whichever is smaller, the given length or the buffer limit.
            // Example: length 10 with limit 8 gives end 8, so 4 payload bytes from index 4 to 7
            // are decoded as UTF-8.
            val end = minOf(length, buffer.limit())
            if (end < 4) return ""
            val ary = ByteArray(end - 4)
            var i = 0
            while (i < ary.size) {
                ary[i] = buffer.get(i + 4)
                i++
            }
            return String(ary)
        }

    }

    /**
     * The role constants are compared against role arguments from callers. The two negative codes
     * are passed to onError once login or publish retries are used up.
     */
    companion object {
        private const val TAG = "ZegoVoiceChatImpl"
        private const val BUSINESS_MOOD_PARTY = 1
        private const val CLIENT_ROLE_AUDIENCE = 1
        private const val CLIENT_ROLE_BROADCASTER = 2
        private const val RENDER_LOGIN_RETRY_FAILED = -1002
        private const val RENDER_PUBLISH_RETRY_FAILED = -1005
    }

}
