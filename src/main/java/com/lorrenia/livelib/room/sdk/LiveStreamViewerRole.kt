/*
 * Runs an audience member's side of a live room in two modes: watching the host through a
 * KaxViewer, or joining the call through a participant object chosen by the model's stream_type.
 * preload, showVideo, startViewing and reload set up or retarget the viewer, and showVideo can
 * take over a viewer already playing in the floating window. changeToVideoParticipant and
 * changeToVoiceParticipant drop the viewer, build a participant and start an AudioEngineController
 * for it; changeToViewer reverses this on the handler. GL textures, encoded frames and audio
 * buffers go to the current participant, while room and participant events become
 * StreamEventListener calls and numeric watch states.
 */
package com.lorrenia.livelib.room.sdk

import android.content.Context
import android.graphics.Bitmap
import android.opengl.EGLContext
import android.util.Log
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import com.bumptech.glide.load.Transformation
import com.lorrenia.common.utils.Analytics
import com.lorrenia.framework.App
import com.lorrenia.framework.utils.Logger2
import com.lorrenia.framework.utils.ResourceUtils
import com.lorrenia.glidesdk.ImageLoader2
import com.lorrenia.livelib.R
import com.lorrenia.livelib.cache.LiveConfigHolder
import com.lorrenia.livelib.floatwindow.LiveFloatWindowManager
import com.lorrenia.livelib.room.sdk.kax.KaxViewer
import com.lorrenia.livelib.room.sdk.participant.TTTParticipant
import com.lorrenia.livelib.room.sdk.qos.QosReporter
import com.lorrenia.livelib.room.sdk.zego.ZegoParticipant
import com.lorrenia.livelib.room.sdk.zorro.ZorroParticipant
import com.lorrenia.livelib.room.task.StreamStateChecker
import com.lorrenia.quasato.audio.engine.IAudioEngine
import com.lorrenia.quasato.controller.AudioEngineController
import com.lorrenia.quasato.general.audio.AudioInfoProvider
import com.lorrenia.quasato.general.recorder.effect.RecordDataUtils
import com.lorrenia.quasato.general.view.transform.AvatarBorderTransform
import com.lorrenia.quasato.live.manager.LiveManager
import com.lorrenia.quasato.live.model.LiveModel
import com.lorrenia.quasato.live.video.PreviewScheduler
import com.lorrenia.quasato.live.video.encoder.CodecProfile
import com.lorrenia.quasato.live.video.encoder.EncoderOutput
import com.lorrenia.quasato.user.UserManager
import com.lorrenia.stvideosdk.core.model.ProgressCallback

/**
 * Implements ProgressCallback so the bound preview can hand over rendered textures, and
 * EncoderOutput.OutputListener so codec config and encoded frames reach the participant; both
 * routes do nothing while callParticipant is null.
 */
class LiveStreamViewerRole : BaseLiveStream, ProgressCallback, EncoderOutput.OutputListener {

    /**
     * Only KaxViewer instances are ever assigned here, which is what the unchecked casts in
     * showVideo, changeToParticipant and restoreVideo rely on; it is set to null whenever the role
     * moves into a call.
     */
    private var viewer: LiveViewController? = null
    /**
     * Call-mode object built by createParticipant; it stays null while only watching, or when
     * stream_type has no matching participant class.
     */
    private var callParticipant: LiveVideoCallback? = null

    /**
     * Always true, so every isViewer branch runs: the viewer is dropped on switching and the
     * avatar mask is shown and hidden.
     */
    private val isViewer = true

    /**
     * Refreshed from UserManager on each entry point and passed to the participant constructors.
     */
    private var currentUserId: String? = null
    private var rootLayout: ViewGroup? = null
    /**
     * Room id handed to the viewer through preload, setup or setRoomId.
     */
    private var creatorPeerInfo: String? = null
    /**
     * Receives watch-state codes and stream events from both listeners; cleared by release and
     * releaseResources.
     */
    var callback: StreamEventListener? = null
    /**
     * Replaced on each onClosed and stopped by release.
     */
    private var streamChecker: StreamStateChecker? = null

    /**
     * Kept so that restoreVideo can rebind the same listener when the floating window hands the
     * viewer back.
     */
    private var viewerListener: ViewerEventListener? = null

    /** 显示主播头像的遮罩ImageView */
    private var maskImageView: ImageView? = null

    /**
     * Taken once from the preview and reused for all later frames.
     */
    private var eglContext: EGLContext? = null

    /** The call's microphone state that the room last told (the encoder's setup result). */
    private var muted = false

    /**
     * Called for each rendered frame; passes the texture id, the two size values and the cached
     * context to the participant's GL video input.
     */
    override fun onProgress(textureId: Int, frameWidth: Int, client: Int) {
        // Reads the context only on the first frame after a preview has been bound.
        if (eglContext == null && videoPlayer != null) {
            eglContext = videoPlayer?.eglContext
        }
        //视频 GLES 数据回调
        if (callParticipant != null) {
            callParticipant?.onVideoFrameGl(textureId, frameWidth, client, eglContext)
        }
    }

    /**
     * Passes the role name "viewer" and timeStamp to the base stream.
     */
    constructor(context: Context, timeStamp: Long) : super(context, "viewer", timeStamp)

    /**
     * Full teardown, in this order: the preview engine, then the participant (its audio engine
     * stopped first), then the viewer, the listeners and the stream checker; QoS reporting stops
     * last.
     */
    override fun release() {
        super.release()
        // An IllegalStateException from the preview engine is logged and swallowed, so the rest of
        // the teardown still runs.
        try {
            videoPlayer?.releaseEngine()
        } catch (e: IllegalStateException) {
            Log.e("LiveStreamViewerRole", "PreviewScheduler stop live exception: ${e.message}")
        }
        // The audio controller is stopped before the participant is released, so its audio
        // callback stops feeding a participant that is being torn down.
        callParticipant?.let {
            stopPushParticipant()
            it.setEffectListener(null)
            it.setVideoSink(null)
            it.release()
        }
        callParticipant = null
        // Detaching the room listener before reset keeps late room events from reaching this role.
        viewer?.pause()
        viewer?.setRoomListener(null)
        viewer?.reset()
        viewer = null
        callback = null
        viewerListener = null
        maskImageView = null
        streamChecker?.stop()
        streamChecker = null
        QosReporter.INSTANCE.stop()
    }

    /**
     * 只重置 viewer，participant 直接置空而不释放
     */
    fun releaseResources() {
        // Unlike release, this only drops the participant and viewer. The participant is not
        // released, the viewer keeps its room listener, and viewerListener, streamChecker and QoS
        // reporting stay as they are.
        super.release()
        callParticipant = null
        viewer?.reset()
        viewer = null
        callback = null
        maskImageView = null
    }

    /**
     * Retargets state for an existing viewer. timestamp becomes the creator's numeric user id, or
     * 0 with no creator. For example, creator "12345" gives 12345, and the listeners then forward
     * only events whose user id parses to 12345. A non-numeric id throws NumberFormatException.
     */
    fun startViewing(model: LiveModel, peerInfo: String) {
        QosReporter.INSTANCE.start(peerInfo)
        liveModel = model
        currentUserId = UserManager.getUserId()
        creatorPeerInfo = peerInfo
        timestamp = model.creator?.userID?.toLong() ?: 0
        resetLiveStats(model)

        viewer?.setRoomId(creatorPeerInfo)
        updateAvatar()
    }

    fun pausePlayback() {
        viewer?.resume()
    }

    fun resumePlayback() {
        viewer?.mute()
    }

    /**
     * Binds the room to containerView: a preloaded viewer only attaches its video there, otherwise
     * initRoomParticipant builds or adopts one. Every path that completes leaves a viewer set and
     * returns true. containerView must hold anchor_mask_imageview, or the cast throws.
     */
    fun showVideo(model: LiveModel, peerInfo: String, containerView: ViewGroup, callback: StreamEventListener?): Boolean {
        QosReporter.INSTANCE.start(peerInfo)
        liveModel = model
        currentUserId = UserManager.getUserId()
        rootLayout = containerView
        creatorPeerInfo = peerInfo
        this.callback = callback
        this.maskImageView = containerView.findViewById<View>(R.id.anchor_mask_imageview) as ImageView
        if (viewer != null) {
            (viewer as KaxViewer).showVideo(containerView)
            // Logs milliseconds since the model's enter_room_start_time; entering 1.2 s earlier
            // logs 1200.
            Logger2.log("live_record", "LiveStreamViewerRole showVideo time: ${System.currentTimeMillis() - model.enter_room_start_time}")
        } else {
            initRoomParticipant()
        }
        // Runs after maskImageView is assigned, because updateAvatar dereferences it with !!.
        updateAvatar()
        return viewer != null
    }

    /**
     * Sets up and starts a KaxViewer before any container is known, so showVideo can attach it
     * later. Returns false and does nothing more when the floating window already holds a stream,
     * because initRoomParticipant adopts that one instead; otherwise it returns true.
     */
    fun preload(model: LiveModel, peerInfo: String): Boolean {
        QosReporter.INSTANCE.start(peerInfo)
        liveModel = model
        currentUserId = UserManager.getUserId()
        creatorPeerInfo = peerInfo
        // Used only for the log lines below; creator must be non-null here.
        var createUserId = liveModel!!.creator.userID
        Log.i(tag, "preload, createUserId: $createUserId,creatorPeerInfo: $creatorPeerInfo")
        Log.i(tag, "preload, liveModel: $liveModel")
        if (LiveFloatWindowManager.currentStream != null) {
            //已经在悬浮窗中播放
            return false
        }

        val kaxViewer = KaxViewer()
        kaxViewer.preload(creatorPeerInfo)
        // The listener's init arms the timeout monitor, so it is created before start and before
        // any room event can arrive.
        viewerListener = ViewerEventListener()
        kaxViewer.setRoomListener(viewerListener)
        resetLiveStats(model)
        kaxViewer.start()   //预加载结束后就可以开始
        viewer = kaxViewer
        return viewer != null
    }

    /**
     * Gives this role a KaxViewer bound to rootLayout. A viewer playing in the floating window is
     * moved into rootLayout and the window is hidden. Since that viewer is already playing, it is
     * not restarted, and state 20006 is reported. Otherwise a fresh viewer is set up, the stats
     * are reset and the viewer is started.
     */
    private fun initRoomParticipant() {
        val createUserId = liveModel!!.creator.userID
        Log.i(tag, "initRoomParticipant, createUserId: $createUserId,creatorPeerInfo: $creatorPeerInfo")
        Log.i(tag, "initRoomParticipant, liveModel: $liveModel")
        val floatViewer = LiveFloatWindowManager.currentStream
        val fromFloatWindow = floatViewer != null
        viewer = if (fromFloatWindow) {
            // 从悬浮窗接回正在播放的 viewer
            val kaxViewer = floatViewer as KaxViewer
            kaxViewer.reattachView(rootLayout)
            LiveFloatWindowManager.hideBySwitchFullScreen()
            kaxViewer
        } else {
            val kaxViewer = KaxViewer()
            kaxViewer.setup(creatorPeerInfo, rootLayout)
            kaxViewer
        }
        // A new ViewerEventListener arms the timeout in its init, so the adopted branch stops the
        // timeout again right away.
        if (fromFloatWindow) {
            viewerListener = ViewerEventListener()
            viewer?.setRoomListener(viewerListener)
            stopTimeoutMonitor()
            onWatchStateUpdate(20006)
        } else {
            viewerListener = ViewerEventListener()
            viewer?.setRoomListener(viewerListener)
            resetLiveStats(liveModel!!)
            viewer?.start()
        }
    }

    /**
     * Switches the existing viewer to another room id, passing scene through; the model and ids
     * are updated even when no viewer exists, and QoS is not restarted.
     */
    fun reload(model: LiveModel, peerInfo: String, scene: String) {
        Logger2.log(tag, "reload")
        currentUserId = UserManager.getUserId()
        liveModel = model
        creatorPeerInfo = peerInfo
        viewer?.joinRoom(peerInfo, scene)
    }

    /**
     * Used by changeToViewer; the viewer is set up with rootLayout and listener, and starting it
     * is left to the caller.
     */
    private fun createViewerInstance(): LiveViewController {
        val kaxViewer = KaxViewer()
        kaxViewer.setup(creatorPeerInfo, rootLayout)
        viewerListener = ViewerEventListener()
        kaxViewer.setRoomListener(viewerListener)
        return kaxViewer
    }

    /**
     * Reports state 20005 on every timeout, but reports an error only once, guarded by started.
     * The code is 104001031 for "3T" and 104001016 for every other type. The message joins the
     * live id, stream type and creator id.
     */
    override fun onTimeout() {
        onWatchStateUpdate(20005)
        if (!started) {
            started = true
            val code = when (liveModel?.stream_type) {
                "3T" -> "104001031"
                "kax" -> "104001016"
                else -> "104001016"
            }
            reportError(code, "liveId:${liveModel?.live_id}-streamType:${liveModel?.stream_type}-creator:${liveModel?.creator?.userID}")
        }
    }

    /**
     * Maps stream_type to a participant: "3T" to TTTParticipant, "zorro" to ZorroParticipant, and
     * both "zego" and "zego_hybrid" to ZegoParticipant. Any other type returns null before the
     * preview is touched. isFragmentScope is true for video joins, and only then is the preview
     * made the effect listener and given this role through setRenderConfig.
     */
    private fun createParticipant(isFragmentScope: Boolean): LiveVideoCallback? {
        val stream_type = liveModel!!.stream_type
        val mParticipant: LiveVideoCallback = when {
            stream_type.compareTo("3T") == 0 -> TTTParticipant(context, rootLayout, currentUserId, timestamp, liveModel, isFragmentScope)
            stream_type.compareTo("zorro") == 0 -> ZorroParticipant(context, rootLayout, currentUserId, timestamp, liveModel, isFragmentScope)
            stream_type.compareTo("zego") == 0 -> ZegoParticipant(context, rootLayout, currentUserId, timestamp, liveModel, isFragmentScope)
            stream_type.compareTo("zego_hybrid") == 0 -> ZegoParticipant(context, rootLayout, currentUserId, timestamp, liveModel, isFragmentScope)
            else -> return null
        }
        if (isFragmentScope) {
            mParticipant.setEffectListener(videoPlayer)
        }
        // Every participant reports its events to a fresh ParticipantEventListener.
        mParticipant.setVideoSink(ParticipantEventListener())
        if (isFragmentScope) {
            videoPlayer?.setRenderConfig(this)
        }
        when {
            liveModel?.stream_type == "zego" -> {
                videoPlayer?.setDisplayRotation(2)
            }
            liveModel?.stream_type == "zego_hybrid" -> {
                videoPlayer?.setDisplayRotation(2)
            }
            else -> {
                videoPlayer?.setDisplayRotation(0)
            }
        }
        return mParticipant
    }

    /**
     * Starts recording, then the audio side. Zego types only pause the preview and start no engine
     * here. Other types start the engine with channel type 3 for "3T", 4 for "zorro" and 0
     * otherwise. Nothing happens when callParticipant is null.
     */
    private fun startPushParticipant() {
        Log.i(tag, "startPushParticipant")
        val audioChannelType: Int = when {
            liveModel?.stream_type == "3T" -> 3
            liveModel?.stream_type == "zorro" -> 4
            liveModel?.stream_type == "zego" -> 6
            liveModel?.stream_type == "zego_hybrid" -> 7
            else -> {
                0
            }
        }
        callParticipant?.let {
            it.startRecording()
            if (liveModel?.stream_type == "zego"
                    || liveModel?.stream_type == "zego_hybrid"
                    ) {
                videoPlayer?.pausePreview()
            } else {
                val enableRecord = startAudioEngine(audioChannelType, muted)
                // If the first start fails, the engine is torn down (startAudioEngine refuses
                // while a controller exists) and restarted with the inverted flag, and the
                // participant is muted to match. For example, muted=false and a result of -1
                // restart the engine with true and call setMuted(true); the second result is not
                // checked.
                if (enableRecord != 0) {
                    stopAudioEngine()
                    startAudioEngine(audioChannelType, !muted)
                    callParticipant?.setMuted(!muted)
                }
            }
        }
    }

    /**
     * A video join makes the preview the participant's effect listener and passes this role to
     * setRenderConfig.
     */
    fun changeToVideoParticipant() {
        Log.i(tag, "changeToVideoParticipant")
        changeToParticipant(true)
    }

    fun changeToVoiceParticipant() {
        Log.i(tag, "changeToVoiceParticipant")
        changeToParticipant(false)
    }

    /**
     * The viewer's listener is detached before release, so its events stop. The viewer is dropped
     * and the avatar mask is shown until the participant's onReady hides it. Any earlier
     * participant is released before the new one is built, and QoS is told about the new one,
     * which is null for unknown stream types.
     */
    private fun changeToParticipant(withVideo: Boolean) {
        Log.i(tag, "changeToParticipant,video:$withVideo")
        setRole("paticipant")
        viewer?.run {
            this.setRoomListener(null)  //解绑
            this.release()
            if (isViewer) {
                this.pause()
                (this as KaxViewer).hideFrontImage()
                viewer = null
            }
        }
        if (isViewer) {
            maskImageView?.visibility = View.VISIBLE
        }
        callParticipant?.release()
        callParticipant = null
        callParticipant = createParticipant(withVideo)
        startPushParticipant()
        QosReporter.INSTANCE.joinParticipant(callParticipant, withVideo)
    }

    /**
     * Stores the flag used as enableRecord at the next engine start and by resumeParticipant; a
     * running engine is not touched.
     */
    fun setCameraMuted(muted: Boolean) {
        this.muted = muted
    }

    /** Whether the call's member hears the own voice back. */
    fun setCameraEnabled(enabled: Boolean) {
        // Ignored while no audio controller exists, as with zego types or after the engine stops.
        controller?.setCameraEnabled(enabled)
    }

    /** The call's member takes the room's microphone state again. */
    fun resumeParticipant() {
        // Reapplies the stored flag, which undoes the inverted mute that the retry in
        // startPushParticipant may have set.
        callParticipant?.setMuted(muted)
    }

    /**
     * Posted to handler, so it runs in order with the delayed stop runnables. The steps are: QoS
     * leave, engines and preview stopped, role reset, and the participant unhooked from its sinks
     * and stopped recording before release. Then the mask is shown and a freshly set-up viewer
     * replaces the old one and starts playing.
     */
    fun changeToViewer() {
        Log.i(tag, "changeToViewer")
        handler.post(
                object : Runnable {
                    override fun run() {
                        QosReporter.INSTANCE.leaveParticipant()
                        stopPushParticipant()
                        setRole("viewer")
                        callParticipant?.run {
                            this.setEffectListener(null)
                            this.setVideoSink(null)
                            stopRecording()
                            if (isViewer) {
                                this.release()
                                callParticipant = null
                            }
                        }
                        if (isViewer) {
                            maskImageView?.visibility = View.VISIBLE
                        }
                        viewer?.pause()
                        viewer = null
                        viewer = createViewerInstance()
                        viewer?.start()
                    }
                })
    }

    /**
     * Returns 0 at once, with no restart, while a controller exists, so callers must stop the
     * engine first. Audio buffers go to whichever participant is current when the callback fires.
     * For channelType 2, startLive is skipped and 0 is returned; non-zero start results are sent
     * to Analytics.
     */
    private fun startAudioEngine(channelType: Int, enableRecord: Boolean): Int {
        var ret = 0
        controller?.let { return ret }
        controller = AudioEngineController()
        controller?.setReady(ready)
        controller?.setConnected(connected)
        val sample = RecordDataUtils.getInstance().sampleRateFromServer
        val channel = RecordDataUtils.getInstance().audioRecorderChannelCount
        val bitrate = LiveConfigHolder.getDefaultAudioBitrate()
        // A server rate of -9999 falls back to the configured default; for example, 44100 from the
        // server is used unchanged.
        val finalSampleRate = if (-9999 == sample) LiveConfigHolder.getDefaultSampleRate().toInt() else sample
        controller?.setAudioDataCallback(object : IAudioEngine.AudioDataCallback {
            override fun onCodecConfig(data: ByteArray) {}
            override fun onData(buffer: ByteArray, size: Int, sampleRate: Long, channel: Long) {
                callParticipant?.onAudioFrame(buffer, size, sampleRate)
            }
        })
        controller?.setAudioChannelType(channelType)
        if (channelType != 2) {
            ret = controller?.startLive(finalSampleRate, -1, channel, bitrate, enableRecord, AudioInfoProvider.getSystemAudioInfo()) ?: 0
            Log.d(tag,"startLive ret:$ret")
            if (ret != 0) {
                Analytics.logEvent("participant", "streamViewer_startAudioEngine", "ret=$ret")
            }
        }
        return ret
    }

    /**
     * Also stops the preview, unlike stopAudioEngine, which the start retry uses so that the
     * preview keeps running.
     */
    private fun stopParticipantAVEngine() {
        Log.i(tag, "stopParticipantAVEngine")
        controller?.stop()
        controller?.release()
        videoPlayer?.stop()
        controller = null
    }

    private fun stopAudioEngine() {
        Log.i(tag, "stopAudioEngine")
        controller?.stop()
        controller?.release()
        controller = null
    }

    /**
     * The stop path shared by release and changeToViewer.
     */
    private fun stopPushParticipant() {
        Log.i(tag, "stopPushParticipant")
        stopParticipantAVEngine()
    }

    /**
     * Passes the state through callback.onBitrateChanged. Callers send 20002 from onHeartbeat and
     * 20003 when buffering starts. They send 20004 when buffering ends, 20005 on timeout and 20006
     * on floating-window adoption.
     */
    private fun onWatchStateUpdate(state: Int) {
        Log.i(tag, "onWatchStateUpdate,$state")
        callback?.onBitrateChanged(state)
    }

    fun prepareLiveEnd() {
        Log.i(tag, "prepareLiveEnd")
    }

    /**
     * Keeps the config in codecConfigExtra and forwards it to the participant as raw data.
     */
    override fun onCodecConfig(conf: ByteArray?) {
        codecConfigExtra = conf
        callParticipant?.onRawData(conf)
    }

    /**
     * Records each frame in CodecProfile, with typeFlags == 42 as its flag, before passing it to
     * the participant.
     */
    override fun onFrame(byteBuffer: ByteArray?, size: Int, typeFlags: Int, pts: Long, duration: Long) {
        CodecProfile.getInstance().recordFrame(pts, typeFlags == 42, size)
        callParticipant?.onEncodedFrame(byteBuffer, size, typeFlags, pts, duration)
    }

    /**
     * Only forwarded to callback; the local muted flag is not changed.
     */
    override fun onSetupResult(mute: Boolean) {
        callback?.onMutedChanged(mute)
    }

    /**
     * Must be called before a video join, so the preview can receive the participant's effects and
     * onProgress can take its EGL context.
     */
    fun bindPreview(preview: PreviewScheduler?) {
        this.videoPlayer = preview
    }

    fun getCurrentViewer(): LiveViewController? {
        return viewer
    }


    /**
     * Releases the held participant; it is posted 100 ms after the viewer's onHeartbeat.
     */
    private class ViewerStopRunnable internal constructor(private val participant: LiveVideoCallback) : Runnable {

        override fun run() {
            participant.release()
        }
    }

    /**
     * Pauses the held viewer; it is posted 100 ms after the participant's onReady.
     */
    private class ParticipantStopRunnable internal constructor(private val mViewer: LiveViewController) : Runnable {

        override fun run() {
            mViewer.pause()
        }
    }

    /**
     * Room events from the KaxViewer. Each new instance arms the timeout monitor (10) in init, so
     * creating a listener starts a fresh timeout window.
     */
    inner class ViewerEventListener : LiveRoomListener {

        /**
         * Start of the current stall, where 0 means none; repeated onReconnecting calls keep the
         * first start time.
         */
        private var bufferingStartTime = 0L

        /**
         * Logged as the start of buffering: reports 20003 and re-arms the timeout.
         */
        override fun onReconnecting() {
            Log.i(tag, "Viewer onBufferingStart")
            if (bufferingStartTime == 0L) {
                bufferingStartTime = System.currentTimeMillis()
            }
            onWatchStateUpdate(20003)
            startTimeoutMonitor(10)
        }

        /**
         * Treated as the start of video. The first connection time is set only while it is still
         * <= 0. Any participant is moved out of the field and released 100 ms later, the mask is
         * hidden on the handler, and the timeout stops.
         */
        override fun onHeartbeat() {
            Log.i(tag, "Viewer onVideoStart")
            liveModel?.let {
                if (it.live_stream_connected_time <= 0) {
                    it.live_stream_connected_time = System.currentTimeMillis()
                }
            }
            val mViewer = callParticipant
            callParticipant = null
            if (mViewer != null) {
                handler.postDelayed(ViewerStopRunnable(mViewer), 100)
            }
            if (isViewer) {
                handler.post(
                        object : Runnable {
                            override fun run() {
                                maskImageView?.visibility = View.GONE
                            }
                        })
            }
            stopTimeoutMonitor()
            onWatchStateUpdate(20002)
        }

        /**
         * Treated as the end of buffering: the stall length is added to the model. A start at 1000
         * and a current time of 3500 adds 2500 ms, and the start is then reset.
         */
        override fun onKicked() {
            Log.i(tag, "Viewer onBufferingEnd")
            if (bufferingStartTime > 0L) {
                liveModel?.updateBufferTime(System.currentTimeMillis() - bufferingStartTime)
                bufferingStartTime = 0L
            }
            onWatchStateUpdate(20004)
            stopTimeoutMonitor()
        }

        init {
            startTimeoutMonitor(10)
            Logger2.log(tag, "LiveStreamViewerListener init: ${this.hashCode()}")
        }

        /**
         * Any running checker is stopped before a new one runs, so streamChecker holds only the
         * latest one.
         */
        override fun onClosed() {
            Logger2.log(tag, "LiveStreamViewerListener onCheckStreamState")
            streamChecker?.stop()
            streamChecker = StreamStateChecker()
            streamChecker!!.run()
        }

        /**
         * Applies events with no peerInfo, or whose peerInfo parses to timestamp; muted is used as
         * the host's background flag and streamId as its time. A non-numeric peerInfo throws
         * NumberFormatException.
         */
        override fun onConnectResult(muted: Boolean, streamId: Long, peerInfo: String?) {
            if (peerInfo == null || peerInfo.toLong() == timestamp) {
                onPublisherBackground(muted, streamId)
            }
        }

        /**
         * userId must parse as a number, and only the host's events (equal to timestamp) reach
         * callback.
         */
        override fun onRoomJoined(userId: String, time: Long, streamId: Long, verse: String, progress: Long) {
            if (userId.toLong() == timestamp) {
                Logger2.log(tag, "onPublisherLyricPlaying: uid=$userId songId=$verse time=$time progress=$progress")
                callback?.onPlayStart(userId, time, streamId, verse, progress)
            }
        }

        override fun onRoomUpdated(userId: String, time: Long, streamId: Long, verse: String, progress: Long) {
            if (userId.toLong() == timestamp) {
                Logger2.log(tag, "onPublisherLyricStop: uid=$userId songId=$verse time=$time progress=$progress")
                callback?.onPlayStop(userId, time, streamId, verse, progress)
            }
        }

        override fun onRoomLeft(userId: String, time: Long, streamId: Long, verse: String, progress: Long) {
            if (userId.toLong() == timestamp) {
                Logger2.log(tag, "onPublisherLyricPause: uid=$userId songId=$verse time=$time progress=$progress ")
                callback?.onPlayProgress(userId, time, streamId, verse, progress)
            }
        }

    }

    /**
     * Shared LiveManager state filters the reports that come from both listeners: a change applies
     * only if the flag differs and the time is newer. With stored (false, 500), the event (true,
     * 800) toasts and is stored. A repeat (true, 800) or a later (false, 700) is then ignored.
     */
    private fun onPublisherBackground(isBackground: Boolean, timeMills: Long) {
        if (LiveManager.isPublisherBackground() != isBackground && timeMills > LiveManager.getPublisherBackgroundTime()) {
            LiveManager.setPublisherBackground(isBackground)
            LiveManager.setPublisherBackgroundTime(timeMills)
            handler.post(HostLeaveToastRunnable(isBackground))
        }
        Log.i(tag, "onRecvPublisherBackground, background:$isBackground, time:$timeMills")
    }

    /** 主播切后台/回前台时弹toast */
    private class HostLeaveToastRunnable constructor(val isBackground: Boolean) : Runnable {
        override fun run() {
            ResourceUtils.showToast(ResourceUtils.getString(if (isBackground) R.string.live_room_host_leave else R.string.live_room_host_back))
        }
    }


    /**
     * Call-mode events from the participant, installed as its video sink. Buffering and timeout
     * handling mirror ViewerEventListener; the other callbacks forward to callback, with null
     * strings turned into "".
     */
    internal inner class ParticipantEventListener  : StreamCallback {

        private var bufferingStartTime = 0L

        override fun onTimeout() {
            Log.i(tag, "Paticipant onBufferingStart")
            if (bufferingStartTime == 0L) {
                bufferingStartTime = System.currentTimeMillis()
            }
            onWatchStateUpdate(20003)
            startTimeoutMonitor(10)
        }

        override fun onUpdateStream(rate: Long?, stream: String?, connected: Boolean, state: Int) {
            callback?.onStreamStats(rate, stream ?: "", connected, state)
        }

        /**
         * Forwarded to the audio controller, so it is ignored when no controller runs, as with
         * zego types.
         */
        override fun onCodeChanged(scenario: Int) {
            Log.i(tag, "Paticipant onLiveScenario:$scenario")
            controller?.setLiveScenario(scenario)
        }

        override fun onErrorWithMessage(error: Int, message: String?) {
            callback?.onError(error, message ?: "")
        }

        override fun onRelease() {
            Log.i(tag, "Paticipant onBufferingEnd")
            if (bufferingStartTime > 0L) {
                liveModel?.updateBufferTime(System.currentTimeMillis() - bufferingStartTime)
                bufferingStartTime = 0L
            }
            onWatchStateUpdate(20004)
            stopTimeoutMonitor()
        }

        override fun onStatusChanged(state: Int, connected: Boolean, stream: String?) {
            callback?.onStatusChanged(state, connected, stream ?: "")
        }

        override fun onStop() {
            callback?.onUrlReady("paticipant")
        }

        /**
         * On the participant's first frame, the viewer still in the field is taken out and paused
         * 100 ms later. The mask is then hidden and QoS records the render.
         */
        override fun onReady() {
            val mViewer = viewer
            viewer = null
            if (mViewer != null) {
                handler.postDelayed(ParticipantStopRunnable(mViewer), 100)
            }

            if (isViewer) {
                handler.post(
                        object : Runnable {
                            override fun run() {
                                maskImageView?.visibility = View.GONE
                            }
                        })
            }
            QosReporter.INSTANCE.onVideoRendered()
        }

        override fun onStreamTypeChanged(cdnOrUrl: String?) {
            callback?.onUrlChanged(cdnOrUrl ?: "")
        }

        override fun onFinish() {
            callback?.onStreamEnded()
        }

        /**
         * Posted to handler; the retry count goes to QoS and to callback through onFpsChanged.
         */
        override fun onRetryCountChanged(retryCount: Int) {
            handler.post(
                    object : Runnable {
                        override fun run() {

                            QosReporter.INSTANCE.onVideoCallError(retryCount, "onNotifyError")
                            callback?.onFpsChanged(retryCount)
                        }
                    })

        }

        override fun onIdleChanged(isIdle: Boolean) {
            callback?.onBufferingChanged(isIdle)
        }

        /**
         * Same filtered path as onConnectResult, but without the host id check.
         */
        override fun onIdleTimeChanged(background: Boolean, streamId: Long) {
            onPublisherBackground(background, streamId)
        }
    }

    /**
     * Loads the host avatar into the mask with a border transform (5, 2) and no animation;
     * maskImageView must already be set whenever the model has a creator.
     */
    private fun updateAvatar() {
        if (liveModel != null && liveModel!!.creator != null) {
            ImageLoader2.with(App.INSTANCE)
                    .load(liveModel!!.creator.avatar)
                    .placeholder(R.drawable.ic_avatar_unknow)
                    .transform(*arrayOf<Transformation<Bitmap>>(AvatarBorderTransform(App.INSTANCE, 5, 2)))
                    .dontAnimate()
                    .into(maskImageView!!)
        }
    }

    /**
     * Returns null when no viewer exists, as while in a call.
     */
    fun getPlayedTime(): Long? {
        return viewer?.getPosition()
    }

    /**
     * Takes back a viewer shown in the floating window: it hides the front image, rebinds the
     * saved listener, reattaches the viewer to rootLayout and hides the window. Does nothing
     * unless both viewer and rootLayout are set.
     */
    fun restoreVideo() {
        if (viewer != null && rootLayout != null) {
            with(viewer as KaxViewer) {
                this.hideFrontImage()
                this.setRoomListener(viewerListener)
                this.reattachView(rootLayout)
            }
            LiveFloatWindowManager.hideBySwitchFullScreen()
        }
    }
}
