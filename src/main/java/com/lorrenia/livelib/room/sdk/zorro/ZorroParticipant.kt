/*
 * Joins a live room as a participant through the ZorroRtcEngine singleton and drives the session
 * from the engine's callbacks. The constructor logs in. A successful login sets up a call, and
 * encoded frames from the local encoder are then pushed into that call. Failures close the call
 * and log out with a reset flag set, and onLogOutState turns that logout into a new login while
 * retryCount is below maxRetries; past that limit the StreamCallback gets onFinish and a numeric
 * code. Layout JSON from the engine keeps a ParticipantRoster of slot views in step with the
 * container's child views. stopRecording sets paused, which blocks later call setup, re-login and
 * layout handling.
 */
package com.lorrenia.livelib.room.sdk.zorro

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.media.AudioManager
import android.opengl.EGLContext
import android.os.Handler
import android.os.Looper
import android.text.TextUtils
import android.view.SurfaceView
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import com.lorrenia.common.utils.Analytics
import com.lorrenia.common.utils.stats.StreamStats
import com.lorrenia.framework.utils.DeviceUtils
import com.lorrenia.framework.utils.JsonUtils
import com.lorrenia.framework.utils.Logger2
import com.lorrenia.livelib.bean.ZorroLayoutBean
import com.lorrenia.livelib.room.sdk.LiveVideoCallback
import com.lorrenia.livelib.room.sdk.StreamCallback
import com.lorrenia.livelib.room.sdk.VideoLayout
import com.lorrenia.livelib.room.sdk.participant.ParticipantRoster
import com.lorrenia.livelib.room.sdk.participant.ParticipantRoster.SlotView
import com.lorrenia.quasato.live.model.LiveModel
import com.lorrenia.quasato.live.video.PreviewScheduler
import com.lorrenia.quasato.user.UserManager
import media.ushow.zorro.ZorroRtcEngine

/**
 * channelName is compared with layout user ids to find the local user's own slot, loginId is sent
 * to logIn as a string, and withVideo chooses between audio-only and audio-video media.
 */
class ZorroParticipant(context: Context?, private val container: ViewGroup?, private var channelName: String?, private val loginId: Long, private val liveModel: LiveModel?, private val withVideo: Boolean) : LiveVideoCallback {

    /**
     * Receiver registration and renderer creation both use this context, so
     * unregisterHeadsetReceiver has to go through the same one.
     */
    private val appContext: Context? = context?.applicationContext
    /**
     * The creator's stream is drawn full-screen into surfaceView and is left out of slot windows
     * and out of the cleanup in stopRecording.
     */
    private val creatorUid: String? = liveModel?.creator?.userID
    private val logTag = "ZorroParticipant"
    private var liveVideo: PreviewScheduler? = null
    private var roomListener: StreamCallback? = null
    /**
     * Filled once by onRawData; later calls are ignored, so the first non-null buffer stays for
     * the whole session.
     */
    private var headerFrame: ByteArray? = null
    /**
     * Full-screen renderer for the creator; onMediaStreamAdded reuses it after a rejoin instead of
     * adding a second view.
     */
    private var surfaceView: SurfaceView? = null
    /**
     * Assigned in init through registerHeadsetReceiver before any other use.
     */
    private lateinit var headsetReceiver: HeadsetReceiver
    /**
     * Set only by stopRecording. It guards onLogInState, the re-login in onLogOutState and layout
     * handling.
     */
    private var paused = false
    /**
     * Set by startRecording, so a media connection retry shows in the logout and close-down
     * analytics.
     */
    private var resetForConnectFail = false
    private var resetForSignalFail = false
    private var resetForServiceUpdate = false
    private var resetForCallSetUpFail = false
    /**
     * Bit 0b10 marks that the first-push event has been logged; isRecording clears every bit.
     */
    private var reportedFlags = 0 // 日志上报标志

    private val mainHandler = Handler(Looper.getMainLooper())

    /**
     * Sent as the call's bitrate and used as the divisor when onVideoEncodingRateSet scales the
     * frame rate.
     */
    private var videoBitrate = 350

    private var maxVideoRate = 15

    /**
     * Caps each retry path and also serves as the lowest frame rate in onVideoEncodingRateSet.
     */
    private var maxRetries = 5
    /**
     * One counter shared by every retryable error kind; only a successful onCallSetUp resets it to
     * zero.
     */
    private var retryCount = 0

    /**
     * getInputBuffer returns this object, and onVideoEncodingRateSet writes the expected bitrate
     * and fps into it.
     */
    private val videoStats = StreamStats("video")  // 视频数据
    private val audioStats = StreamStats("audio") // 音频数据

    /**
     * Holds the slot views keyed by uid and works out each slot's rectangle inside the container.
     */
    private val subWindowManager: ParticipantRoster? = ParticipantRoster(context, creatorUid)
    private val rtcEngine: ZorroRtcEngine? = ZorroRtcEngine.getInstance()

    inner class HeadsetReceiver : BroadcastReceiver() {
        override fun onReceive(context: Context, intent: Intent) {
            val action = intent.action
            if ("android.intent.action.HEADSET_PLUG" == action) { // 当耳机插拔的时候会发出这个行为
                // Applies the same audio mode as init again on every plug event.
                DeviceUtils.setAudioMode(appContext, 3)
                val audioManager = context
                        .getSystemService(Context.AUDIO_SERVICE) as AudioManager
                val mHasHeadphones = audioManager.isWiredHeadsetOn
                // isWiredHeadsetOn is read on the broadcast thread, and the listener is called on
                // the main looper.
                runOnMainThread { roomListener?.onIdleChanged(mHasHeadphones) }
            }
        }

    }

    /**
     * Order matters: the observer is attached before logIn, because the login result arrives in
     * onLogInState, which starts the call setup.
     */
    init {
        rtcEngine?.setObserver(RtcObserver())
        rtcEngine?.init(appContext, RtcObserver())
        rtcEngine?.setProfile(ZorroRtcEngine.Profile.PROFILE_LIVE)
        // room_group.toString() on a null value gives the text "null", so a missing liveModel
        // still sends a group string.
        rtcEngine?.logIn(VideoLayout.defaultScene, loginId.toString(), channelName, VideoLayout.defaultAppId
                , liveModel?.room_group.toString(), false, 10000)
        DeviceUtils.setAudioMode(appContext, 3)
        registerHeadsetReceiver()
        retryCount = 0
        videoBitrate = 350
        maxVideoRate = 15
    }

    /**
     * Built when the call is set up, so it picks up the current videoBitrate at that moment.
     */
    private fun buildMediaConfig(): ZorroRtcEngine.MediaConfig {
        val mediaType = if (withVideo) ZorroRtcEngine.MediaType.MEDIA_AUDIOVIDEO else ZorroRtcEngine.MediaType.MEDIA_AUDIO
        val mediaConfig = ZorroRtcEngine.MediaConfig(mediaType, ZorroRtcEngine.MediaDirection.MEDIA_SENDRECV, 176
                , 320, videoBitrate, 100, true, true, ZorroRtcEngine.AudioCodec.AUDIO_CODEC_LC_AAC, true, "", null)
        return mediaConfig
    }

    override fun getPushUrl(): String = "zorro"

    /**
     * Each call clears reportedFlags, so the next pushed frame logs the first-push event again.
     */
    override fun isRecording(): Boolean {
        // 重置日志上报标志
        reportedFlags = 0
        return true
    }

    override fun onAudioFrame(data: ByteArray?, length: Int, pts: Long) {
        // no-op
    }

    // 推送编码后的视频数据
    override fun onEncodedFrame(data: ByteArray?, length: Int, code: Int, time: Long, id: Long) {
        // Frames with code 42 get the cached header put in front. With a 30-byte header and a
        // 1000-byte frame, a 1030-byte buffer goes out as an I_FRAME. While no header is cached,
        // these frames are not pushed.
        if (42 == code) {
            if (headerFrame != null) {
                val sps = ByteArray(length + headerFrame!!.size)
                System.arraycopy(headerFrame, 0, sps, 0, headerFrame!!.size)
                System.arraycopy(data, 0, sps, headerFrame!!.size, length)

                // The timestamp is divided by 10_000 before it is pushed; for example, 5_000_000
                // becomes 500.
                rtcEngine?.pushVideoFrame(sps, sps.size, ZorroRtcEngine.VideoFrameType.I_FRAME, time / 10_000)
            }
        } else {
            // Frames with any other code are pushed unchanged as P_FRAME.
            rtcEngine?.pushVideoFrame(data, length, ZorroRtcEngine.VideoFrameType.P_FRAME, time / 10_000)
        }
        // Logs the first-push event only once until isRecording clears the bit again.
        if (reportedFlags and 0b0000_0010 == 0) {
            reportedFlags = reportedFlags or 0b0000_0010
            Analytics.logEvent("participant", "zorro_participant_begin_push_video", "length=$length")
        }
    }



    override fun setVideoSink(roomListener: StreamCallback?) {
        this.roomListener = roomListener
    }

    /**
     * Copies the buffer so that later reuse of ps by the caller cannot change the cached header.
     */
    override fun onRawData(ps: ByteArray?) {
        if (headerFrame != null) return
        headerFrame = if (ps != null)
            ByteArray(ps.size)
        else null
        if (headerFrame != null)
            System.arraycopy(ps, 0, headerFrame, 0, headerFrame?.size as Int)
    }



    override fun setEffectListener(liveVideo: PreviewScheduler?) {
        this.liveVideo = liveVideo
    }

    override fun setMuted(muted: Boolean) {
        // no-op
    }

    /**
     * Only the first call does any work. It hides the local slot, stops listening for headset
     * broadcasts, closes the call and logs out with false, and then tears down every slot except
     * the creator's.
     */
    override fun stopRecording() {
        if (paused) {
            return
        }
        Analytics.logEvent("participant", "zorro_participant_pause")
        paused = true
        val slotView: SlotView? = subWindowManager?.findSlot(channelName)
        val slot = slotView?.surfaceView
        slot?.visibility = View.GONE
        unregisterHeadsetReceiver()
        rtcEngine?.closeDownCall(false)
        rtcEngine?.logOut(false)
        // The uids are collected first, so the roster's set is not changed while it is being
        // iterated.
        val uids: MutableList<String> = ArrayList<String>()
        val allUids: Set<String?>? = subWindowManager?.allUids()
        if (allUids != null) {
            for (uid in allUids) {
                if (uid == creatorUid) {
                    continue
                }
                uids.add(uid!!)
            }
        }
        for (i in uids) {
            removeSubWindow(i)
        }
        // Puts audio mode 0 back in place of the 3 set in init.
        DeviceUtils.setAudioMode(appContext, 0) // 音乐模式恢复默认
    }

    override fun getInputBuffer(): StreamStats = videoStats

    override fun getOutputBuffer(): StreamStats = audioStats

    override fun getStreamUrl(): String = "unknown"

    override fun onVideoFrameGl(textureId: Int, width: Int, height: Int, context: EGLContext?) {
        // no-op
    }


    /**
     * Gets every engine event. The UI and listener work is sent to the main looper, and retry
     * decisions change the shared reset flags and retryCount.
     */
    inner class RtcObserver : ZorroRtcEngine.Observer {

        override fun onRoomDestroy(psAction: String?) {
            Logger2.debug(logTag, "onRoomDestroy:$psAction")
            Analytics.logEvent("participant", "zorro_participant_onRoomDestroy", "desc=$psAction")
            // onFinish and then code 304, on the main looper.
            runOnMainThread {
                kotlin.run {
                    roomListener?.onFinish()
                    roomListener?.onRetryCountChanged(304)
                }
            }
        }

        /**
         * A successful login starts the call. A non-numeric or missing live_id becomes call id 0.
         */
        override fun onLogInState(peState: ZorroRtcEngine.State?) {
            Logger2.debug(logTag, "onLogInState:$peState")
            Analytics.logEvent("participant", "zorro_participant_onLogInState", "state=$peState")
            // Keeps a login that finishes after stopRecording from starting a new call.
            if (paused) {
                return
            }
            if (peState === ZorroRtcEngine.State.SUCCESS) {
                rtcEngine?.setAudioMode(ZorroRtcEngine.AudioMode.AUDIO_MODE_COMMUNICATION)
                val param = buildMediaConfig()
                rtcEngine?.setUpCall(param, liveModel?.live_id?.toLongOrNull() ?: 0L, 10000)
            }
        }

        override fun OnRtcStats(poStats: ZorroRtcEngine.RtcStats?) {
        }

        override fun onAudioVolumeIndication(parInfo: Array<ZorroRtcEngine.AudioVolumeInfo>?) {
        }

        /**
         * Scales the frame rate in proportion to the new bitrate, then limits it to between
         * maxRetries and maxVideoRate. With the defaults 350 and 15: bitrate 175 gives 7.5, which
         * becomes 7; bitrate 70 gives 3, raised to 5; bitrate 700 gives 30, capped at 15.
         */
        override fun onVideoEncodingRateSet(bitrate: Int, maxRate: Int) {
            val videoFramerate = (bitrate * 1.0 / videoBitrate * maxVideoRate).toInt()
            val rate = if (videoFramerate <= maxRetries) maxRetries else videoFramerate
            val clampedRate = if (rate <= maxVideoRate) rate else maxVideoRate
            // The encoder gets bitrate times 1000, and the two -1 values are passed along as they
            // are.
            liveVideo?.applyHotConfig(bitrate * 1000, clampedRate, -1, -1)
            videoStats.expectBitrate = bitrate
            videoStats.expectFps = clampedRate
        }

        /**
         * Logs which reset reasons were active before the re-login check below.
         */
        override fun onLogOutState(peState: ZorroRtcEngine.State?) {
            Logger2.debug(logTag, "onLogOutState:$peState")
            if (resetForConnectFail) {
                Analytics.logEvent("publish", "zorro_participant_onLogOutState", "state=$peState", "desc=mResetForConnectFail")
            }
            if (resetForCallSetUpFail) {
                Analytics.logEvent("publish", "zorro_participant_onLogOutState", "state=$peState", "desc=mResetForCallSetUpFail")
            }
            if (resetForSignalFail) {
                Analytics.logEvent("publish", "zorro_participant_onLogOutState", "state=$peState", "desc=mResetForSignalFail")
            }
            if (resetForServiceUpdate) {
                Analytics.logEvent("publish", "zorro_participant_onLogOutState", "state=$peState", "desc=mResetForServiceUpdate")
            }
            // Any reset flag set by startRecording, onError or onCallSetUp turns this logout into
            // a re-login. The flags are cleared here, so one logout triggers exactly one re-login.
            // A paused participant only clears the flags and does not log in again.
            if (resetForConnectFail || resetForCallSetUpFail || resetForSignalFail || resetForServiceUpdate) {
                if (!paused) {
                    rtcEngine?.setProfile(ZorroRtcEngine.Profile.PROFILE_LIVE)
                    rtcEngine?.logIn(VideoLayout.defaultScene, loginId.toString(), channelName, VideoLayout.defaultAppId
                            , liveModel?.room_group.toString(), false, 10000)
                }
                resetForConnectFail = false
                resetForCallSetUpFail = false
                resetForSignalFail = false
                resetForServiceUpdate = false
            }
        }

        /**
         * Media, signal and service-update failures are retried while retryCount is below
         * maxRetries, and the other listed errors end the session at once. With the default
         * maxRetries of 5, the sixth failure in a row ends it.
         */
        override fun onError(peError: ZorroRtcEngine.ErrorCode?, psError: String?) {
            Logger2.debug(logTag, "onError:$peError")
            Analytics.logEvent("participant", "zorro_participant_onError", "error=$peError", "desc=$psError", "count=$retryCount")
            // A null error code, or any code not listed, is only logged.
            if (peError != null) {
                when (peError) {
                    ZorroRtcEngine.ErrorCode.ERROR_MEDIA_CONNECTION_FAILURE -> {
                        if (retryCount >= maxRetries) {
                            runOnMainThread {
                                kotlin.run {
                                    roomListener?.onFinish()
                                    roomListener?.onRetryCountChanged(302)
                                }
                            }
                        } else {
                            ++retryCount
                            // Retries through startRecording, which sets resetForConnectFail;
                            // onLogOutState then logs in again.
                            startRecording()
                        }
                    }
                    ZorroRtcEngine.ErrorCode.ERROR_KICKED_BY_REMOTE -> runOnMainThread {
                        kotlin.run {
                            roomListener?.onFinish()
                            roomListener?.onRetryCountChanged(303)
                        }
                    }
                    ZorroRtcEngine.ErrorCode.ERROR_SETUP_CALL_TIMEOUT -> runOnMainThread {
                        kotlin.run {
                            roomListener?.onFinish()
                            roomListener?.onRetryCountChanged(308)
                        }
                    }
                    ZorroRtcEngine.ErrorCode.ERROR_SIGNAL_CONNECTION_FAILURE -> {
                        if (retryCount >= maxRetries) {
                            runOnMainThread {
                                kotlin.run {
                                    roomListener?.onFinish()
                                    roomListener?.onRetryCountChanged(309)
                                }
                            }
                        } else {
                            ++retryCount
                            // Same logout path as startRecording, but flagged as a signal failure
                            // so the analytics show the reason.
                            resetForSignalFail = true
                            rtcEngine?.closeDownCall(true)
                            rtcEngine?.logOut(true)
                        }
                    }
                    ZorroRtcEngine.ErrorCode.ERROR_SERVICE_UPDATE -> {
                        if (retryCount >= maxRetries) {
                            runOnMainThread {
                                kotlin.run {
                                    roomListener?.onFinish()
                                    roomListener?.onRetryCountChanged(310)
                                }
                            }
                        } else {
                            ++retryCount
                            resetForServiceUpdate = true
                            rtcEngine?.closeDownCall(true)
                            rtcEngine?.logOut(true)
                        }
                    }
                    ZorroRtcEngine.ErrorCode.ERROR_LOGIN_TIMEOUT -> runOnMainThread {
                        kotlin.run {
                            roomListener?.onFinish()
                            roomListener?.onRetryCountChanged(301)
                        }
                    }
                    ZorroRtcEngine.ErrorCode.ERROR_PUSH_TIMEOUT -> runOnMainThread {
                        kotlin.run {
                            roomListener?.onFinish()
                            roomListener?.onRetryCountChanged(305)
                        }
                    }
                    ZorroRtcEngine.ErrorCode.ERROR_NO_SEND_VIDEO_DATA_TIMEOUT -> runOnMainThread {
                        kotlin.run {
                            roomListener?.onFinish()
                            roomListener?.onRetryCountChanged(306)
                        }
                    }
                    ZorroRtcEngine.ErrorCode.ERROR_NO_SEND_AUDIO_DATA_TIMEOUT -> runOnMainThread {
                        kotlin.run {
                            roomListener?.onFinish()
                            roomListener?.onRetryCountChanged(307)
                        }
                    }
                    else -> {
                    }
                }
            }
        }

        /**
         * Exceptions from parsing or layout are caught and printed so a bad message cannot break
         * the callback.
         */
        override fun onVideoLayoutReceived(psLayoutInfo: String?) {
            Logger2.debug(logTag, "onVideoLayoutReceived:$psLayoutInfo")
            Analytics.logEvent("participant", "onVideoLayoutReceived", "json=$psLayoutInfo", "close=$paused")
            if (paused) {
                return
            }
            try {
                applyVideoLayout(psLayoutInfo)
            } catch (e: Exception) {
                e.printStackTrace()
            }
        }

        /**
         * The first pass moves slots that already exist, the second drops one stale uid, and the
         * third adds new users. Roster changes happen on the calling thread, and view changes are
         * posted to the main looper.
         */
        private fun applyVideoLayout(psLayoutInfo: String?) {
            if (!TextUtils.isEmpty(psLayoutInfo)) {
                val zorroLayoutList = JsonUtils.parseList<ZorroLayoutBean>(psLayoutInfo, ZorroLayoutBean::class.java)
                if (zorroLayoutList != null) {
                    subWindowManager?.let { pointer ->
                        val inUseUids = HashSet<String?>().apply {
                            zorroLayoutList.forEach {
                                add(it.user)
                            }
                        }
                        for (layout in zorroLayoutList) {
                            if (TextUtils.isEmpty(layout.user)) continue
                            val containsUid = pointer.contains(layout.user)
                            if (containsUid) {
                                var lp: FrameLayout.LayoutParams? = null
                                // The margins come from the slot's rectangle. With totalWidth 720,
                                // left 480 and width 240, marginRight is 720 - 480 - 240 = 0.
                                val slotOnRightEdge = pointer.slotLayout(layout.slot)
                                if (slotOnRightEdge != null) {
                                    lp = FrameLayout.LayoutParams(slotOnRightEdge.width, slotOnRightEdge.height)
                                }
                                var marginRight = 0
                                if (slotOnRightEdge != null) {
                                    marginRight = pointer.totalWidth() - slotOnRightEdge.left - slotOnRightEdge.width
                                }
                                if (slotOnRightEdge != null) {
                                    lp?.setMargins(slotOnRightEdge.left, slotOnRightEdge.top, marginRight, 0)
                                }
                                val lpfinal = lp
                                // The slot is looked up again inside the posted block because the
                                // roster may change before that block runs.
                                runOnMainThread {
                                    val target = pointer.findSlot(layout.user)
                                    val slot = target?.surfaceView
                                    slot?.let {
                                        it.layoutParams = lpfinal
                                        // The local user's slot shows the preview view, so the
                                        // engine is not asked to render a remote stream into it.
                                        if (layout.user != channelName && it is SurfaceView) {
                                            rtcEngine?.SetVideoRenderer(layout.user, it)
                                        }
                                    }
                                    if (target != null) {
                                        target.uid = layout.user
                                        target.slotIndex = layout.slot
                                        target.video = layout.video
                                    }
                                }
                            }
                        }
                        // Each message removes at most one stale uid and adds every user not yet
                        // present, whatever the sizes.
                        run {
                            run {
                                // 有麦位没动，有麦位掉了
                                val staled = pointer.staleUid(inUseUids, false)
                                if (staled != null) {
                                    postRemoveSubWindow(staled)
                                }
                            }
                            run {
                                // 有新加入的麦位
                                for (i in zorroLayoutList.indices) {
                                    val layout = zorroLayoutList[i]
                                    // Because users are added to the roster as they are met, a
                                    // user listed twice in one message is added only once.
                                    if (TextUtils.isEmpty(layout.user) || pointer.contains(layout.user)) {
                                        continue
                                    }
                                    val slotView = SlotView(layout.user, layout.slot, layout.video)
                                    // Added to the roster before attaching, so later entries and
                                    // later messages see this user as present.
                                    pointer.add(slotView)
                                    attachSubWindow(layout.user, slotView)
                                }
                            }
                        }
                    }
                }
            }
        }
        

        /**
         * Forwards the engine's key-frame request to the preview encoder.
         */
        override fun onVideoKeyFrameRequest() {
            Logger2.debug(logTag, "onVideoKeyFrameReques")
            liveVideo?.forceKeyFrame()
        }

        /**
         * A success clears the call-setup flag and retryCount. A failure increments retryCount
         * even after giving up: from 4 with the default maxRetries it retries and becomes 5, and
         * the next failure sends code 311 and makes it 6.
         */
        override fun onCallSetUp(peState: ZorroRtcEngine.State?) {
            Analytics.logEvent("participant", "zorro_participant_onCallSetUp", "state=$peState")
            Logger2.debug(logTag, "onCallSetUp:$peState")
            if (peState === ZorroRtcEngine.State.SUCCESS) {
                resetForCallSetUpFail = false
                retryCount = 0
            } else {
                if (retryCount < maxRetries) {
                    resetForCallSetUpFail = true
                    rtcEngine?.closeDownCall(true)
                    rtcEngine?.logOut(true)
                } else {
                    runOnMainThread {
                        kotlin.run {
                            roomListener?.onFinish()
                            roomListener?.onRetryCountChanged(311)
                        }
                    }
                }
                ++retryCount
            }
        }

        /**
         * Only logged; slot removal is left to the layout messages.
         */
        override fun onMediaStreamRemoved(psUid: String?) {
            Logger2.debug(logTag, "onMediaStreamRemoved:$psUid")
            Analytics.logEvent("participant", "zorro_participant_onMediaStreamRemoved", "uid=$psUid")
        }

        /**
         * Only reports which reset reasons were active; the re-login happens in onLogOutState.
         */
        override fun onCallClosedDown() {
            Logger2.info(logTag, "onCallClosedDown resetForConnectFail:$resetForConnectFail resetForSignalFail:$resetForSignalFail"
                    + " mResetForCallSetUpFail:$resetForCallSetUpFail mResetForServiceUpdate:$resetForServiceUpdate")
            if (resetForConnectFail) {
                Analytics.logEvent("participant", "zorro_participant_onCallClosedDown", "desc=mResetForConnectFail")
            }
            if (resetForCallSetUpFail) {
                Analytics.logEvent("participant", "zorro_participant_onCallClosedDown", "desc=mResetForCallSetUpFail")
            }
            if (resetForSignalFail) {
                Analytics.logEvent("participant", "zorro_participant_onCallClosedDown", "desc=mResetForSignalFail")
            }
            if (resetForServiceUpdate) {
                Analytics.logEvent("participant", "zorro_participant_onCallClosedDown", "desc=mResetForServiceUpdate")
            }
        }

        /**
         * Only the creator's stream gets the full-screen renderer. It is added at index 0 so slot
         * views, which are added at index 1, sit on top of it.
         */
        override fun onMediaStreamAdded(puid: String?, pemtype: ZorroRtcEngine.MediaType?) {
            Analytics.logEvent("participant", "zorro_participant_onMediaStreamAdded", "uid=$puid", "media=$pemtype")
            if (puid != null && puid == creatorUid) {
                    runOnMainThread {
                        val channelView = surfaceView
                        if (channelView != null) {
                            rtcEngine?.SetVideoRenderer(creatorUid, channelView)
                        } else {
                            surfaceView = rtcEngine?.CreateVideoRenderer(appContext, creatorUid)
                            surfaceView?.layoutParams = FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT)
                            container?.addView(surfaceView, 0)
                        }
                    }
            }
        }

        override fun onFirstAudioFrameDecoded(peuid: String?) {
            Analytics.logEvent("participant", "zorro_participant_onFirstAudioFrameDecoded")
            Logger2.debug(logTag, "onFirstAudioFrameDecoded:$peuid")
        }

        override fun onFirstVideoFrameDecoded(peuid: String?) {
            Analytics.logEvent("participant", "zorro_participant_onFirstVideoFrameDecoded")
            Logger2.debug(logTag, "onFirstVideoFrameDecoded:$peuid")

            // Posted with a 500 ms delay; release clears it if it has not run yet.
            mainHandler.postDelayed({
                roomListener?.onReady()
                roomListener?.onRelease()
            }, 500)
        }

        /**
         * Tells the listener the local user's slot (uid, video flag and index) once media is
         * flowing.
         */
        override fun onFirstMediaFrameSent() {
            Analytics.logEvent("participant", "zorro_participant_onFirstMediaFrameSent")
            Logger2.debug(logTag, "onFirstMediaFrameSent")
            runOnMainThread {
                roomListener?.onStop()
                val slotView = subWindowManager?.findSlot(UserManager.currentUserId())
                slotView?.let {
                    roomListener?.onUpdateStream(System.currentTimeMillis(), it.uid, it.video, it.slotIndex)
                }
            }
        }
    }

    /**
     * Calls stopRecording first, then removes the creator view and drops every pending main-looper
     * post, so queued callbacks do not reach the listener after release.
     */
    override fun release() {
        Logger2.info(logTag, "close")
        Analytics.logEvent("participant", "zorro_participant_close")
        stopRecording()
        surfaceView?.let {
            container?.removeView(it)
            surfaceView = null
        }
        mainHandler.removeCallbacksAndMessages(null)
    }

    /**
     * Forces a rejoin: it closes the call and logs out, and onLogOutState logs in again because
     * resetForConnectFail is set. retryCount is not changed here.
     */
    override fun startRecording() {
        Analytics.logEvent("participant", "zorro_participant_resetParticipant")
        Logger2.info(logTag, "resetParticipant")
        resetForConnectFail = true
        rtcEngine?.closeDownCall(true)
        rtcEngine?.logOut(true)
    }

    // 切换到主线程执行
    fun runOnMainThread(runnable: () -> Unit) {
        // Posts even when already on the main thread, so the block always runs later, in queue
        // order.
        mainHandler.post(runnable)
    }


    /**
     * Removal goes through the main looper because it changes container views.
     */
    private fun postRemoveSubWindow(uid: String?) {
        kotlin.run {
            runOnMainThread {
                removeSubWindow(uid)
            }
        }
    }

    /**
     * Does nothing unless both the slot and the container exist. The listener gets the slot's
     * index and uid before the roster entry is removed.
     */
    private fun removeSubWindow(uid: String?) {
        val slotView = subWindowManager?.findSlot(uid)
        if (slotView != null) {
            container?.let { root ->
                slotView.surfaceView?.let {
                    it.visibility = View.GONE
                    root.removeView(it)
                    slotView.surfaceView = null
                }
                roomListener?.onErrorWithMessage(slotView.slotIndex, slotView.uid)
                subWindowManager?.remove(uid)
            }
        }
    }

    /**
     * The creator is skipped because that stream uses the full-screen view. Audio-only slots still
     * report onStatusChanged but get no view.
     */
    private fun attachSubWindow(uid: String?, slotView: SlotView) {
        if (uid == creatorUid) return
        if (!TextUtils.isEmpty(uid)) {
            var lp: FrameLayout.LayoutParams? = null
            val slotOnRightEdge = subWindowManager?.slotLayout(slotView.slotIndex)
            if (slotOnRightEdge != null) {
                lp = FrameLayout.LayoutParams(slotOnRightEdge.width, slotOnRightEdge.height)
            }
            var marginRight = 0
            if (subWindowManager != null && slotOnRightEdge != null) {
                marginRight = subWindowManager.totalWidth() - slotOnRightEdge.left - slotOnRightEdge.width
            }
            if (slotOnRightEdge != null) {
                lp?.setMargins(slotOnRightEdge.left, slotOnRightEdge.top, marginRight, 0)
            }
            val lpfinal = lp
            runOnMainThread {
                roomListener?.onStatusChanged(slotView.slotIndex, slotView.video, slotView.uid)
            }
            if (slotView.video) {
                // The local user's slot reuses the encoder preview view; everyone else gets a new
                // engine renderer created on the main looper.
                if (uid == channelName) {
                    // local video
                    if (liveVideo != null) {
                        val view = liveVideo?.previewView
                        view?.let {
                            view.layoutParams = lpfinal
                            view.setZOrderMediaOverlay(true)
                            // The view is added at index 1, above the creator's full-screen view
                            // at index 0.
                            runOnMainThread { container?.addView(view, 1) }
                        }
                        slotView.surfaceView = view
                    }
                } else {
                    if (rtcEngine != null && appContext != null) {
                        runOnMainThread {
                            val renderer = rtcEngine.CreateVideoRenderer(appContext, uid)
                            renderer?.setZOrderMediaOverlay(true)
                            renderer?.layoutParams = lpfinal
                            container?.addView(renderer, 1)
                            slotView.surfaceView = renderer
                        }
                    }
                }
            }
        }
    }

    /**
     * HEADSET_PLUG is a sticky broadcast, so registerReceiver returns the last plug intent if
     * there was one, and the log records whether it did.
     */
    private fun registerHeadsetReceiver() {
        headsetReceiver = HeadsetReceiver()
        val filter = IntentFilter()
        filter.addAction("android.intent.action.HEADSET_PLUG")
        filter.priority = Integer.MAX_VALUE
        val intent = appContext?.registerReceiver(headsetReceiver, filter)
        Logger2.debug(logTag, "(intent != null)--->>>" + (intent != null))
    }

    /**
     * Unregistering a receiver that is not registered throws IllegalArgumentException; it is
     * caught and printed here.
     */
    private fun unregisterHeadsetReceiver() {
        try {
            appContext?.unregisterReceiver(headsetReceiver)
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }
}
