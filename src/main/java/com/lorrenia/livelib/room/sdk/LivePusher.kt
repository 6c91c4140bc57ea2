package com.lorrenia.livelib.room.sdk

import android.content.Context
import android.util.Log
import android.view.ViewGroup
import com.lorrenia.livelib.room.sdk.kax.KaxPublisher
import com.lorrenia.livelib.room.sdk.zego.ZegoPublisher
import com.lorrenia.quasato.audio.effect.AudioEffectType
import com.lorrenia.quasato.audio.parms.effect.AEParam
import com.lorrenia.quasato.live.model.LiveModel
import com.lorrenia.quasato.live.video.PreviewScheduler
import com.lorrenia.quasato.live.video.encoder.EncoderOutput
import com.lorrenia.quasato.user.UserManager

/**
 * The host's stream: the publisher of the live's stream type (zego's own engine, else kax) set up
 * for the live [liveId], fed with the camera's encoded video, and the accompaniment mixed into it;
 * a song's lyric progress goes along with the stream (start, pause, stop at a position) for the
 * viewers' lyrics. What the publisher reports goes to the room's [PublishStreamListener].
 */
class LivePusher(context: Context, var liveId: Long) : BaseLiveStream(context, "pusher", liveId), EncoderOutput.OutputListener {

    /** Told when the accompaniment has played to its end. */
    interface AccompanyFinishedListener {
        fun onAccompanyFinished()
    }

    /** The running publisher; null before the stream starts and after it is released. */
    var pusher: LiveStreamEngine? = null
        private set
    private var rootLayout: ViewGroup? = null
    private var publishListener: PublishStreamListener? = null
    private var accompanyListener: AccompanyFinishedListener? = null
    /** A PK's room, which hears the stream's states while the PK runs. */
    private var pkRoomListener: LiveRoomListener? = null
    private val joinedUsers = HashSet<Long>()
    private var micMuted = false
    private var headset = false

    fun startStream(model: LiveModel, layout: ViewGroup, listener: PublishStreamListener, preview: PreviewScheduler?) {
        liveModel = model
        rootLayout = layout
        publishListener = listener
        videoPlayer = preview
        preview?.setEncoderCallback(this)
        resetLiveStats(model)
        startPush()
    }

    /** Sets up the publisher of the live's stream type and starts publishing. */
    fun startPush() {
        val model = liveModel ?: return
        val ctx = context ?: return
        val config = MediaConfig()
        val engine: LiveStreamEngine = if (model.stream_type == "zego" || model.stream_type == "zego_hybrid") {
            ZegoPublisher(videoPlayer).apply {
                setupPublisher(ctx, UserManager.getUserId(), model.roomId, liveId, config, rootLayout)
            }
        } else {
            KaxPublisher(videoPlayer).apply {
                setPushUrl(model.pushURL)
                configure(ctx, model.live_id, model.roomId, liveId, config)
                startPublish()
            }
        }
        engine.setMicMuted(micMuted)
        pusher = engine
        started = true
        codecConfig?.let { engine.sendAudio(it) }
        publishListener?.onPublishStateChanged(true)
    }

    /** Ends the publishing; the stream can be started again. */
    private fun stopPush() {
        pusher?.close()
        pusher = null
        started = false
    }

    /** Publishes anew: the stream is stopped and started again. */
    fun restart() {
        stopPush()
        publishListener?.onPublishStopped()
        startPush()
    }

    fun startBroadcast() {
        restart()
    }

    /** The live's streams changed to [model]'s: the publisher of its stream type takes over, then [callback] hears of it. */
    fun changePushEngine(model: LiveModel, callback: LiveStreamCallback.InfoCallback) {
        liveModel = model
        if (started) {
            stopPush()
            startPush()
        }
        callback.onInfo(model.stream_type, model.pushURL, null)
    }

    fun setPublishStreamListener(listener: PublishStreamListener?) {
        publishListener = listener
    }

    fun setAccompanyFinishedListener(listener: AccompanyFinishedListener?) {
        accompanyListener = listener
    }

    fun setVideoPlayer(listener: LiveRoomListener?) {
        pkRoomListener = listener
    }

    /** A call's member joined the live's stream. */
    fun muteUser(userId: Long, uid: String) {
        joinedUsers.add(userId)
        Log.i(tag, "user joined the stream: $uid")
    }

    /** A call's member left the live's stream. */
    fun kickOutUser(userId: Long, uid: String) {
        joinedUsers.remove(userId)
        Log.i(tag, "user left the stream: $uid")
    }

    fun pauseMicrophone() {
        micMuted = true
        pusher?.setMicMuted(true)
    }

    fun resumeMicrophone() {
        micMuted = false
        pusher?.setMicMuted(false)
    }

    /** The camera's capture stops (the room goes to the background) and starts again. */
    fun pauseCapture() {
        videoPlayer?.pausePreview()
    }

    fun resumeCapture() {
        videoPlayer?.resumePreview()
    }

    fun setCameraEnabled(enabled: Boolean) {
        if (enabled) resumeCapture() else pauseCapture()
    }

    /** Whether the host hears the own voice back. */
    fun switchEncodeMode(enabled: Boolean) {
        pusher?.setCameraOn(enabled)
    }

    /** Whether a headset is plugged in. */
    fun setCameraMuted(plugged: Boolean) {
        headset = plugged
    }

    //region accompaniment
    /** Mixes [instrumentalPath] into the stream, with [originalPath] as its guide vocal; false when no stream runs. */
    fun startAccompany(instrumentalPath: String, originalPath: String?): Boolean {
        return pusher?.startPublish(instrumentalPath, originalPath, true, false, 0, 0) == 0
    }

    fun pauseAccompany() {
        pusher?.getVideoWidth()
    }

    fun resumeAccompany() {
        pusher?.getBitrate()
    }

    fun stopAccompanyFully() {
        pusher?.getFps()
    }

    /** The accompaniment played to its end. */
    fun onAccompanyFinished() {
        accompanyListener?.onAccompanyFinished()
    }

    /** The accompaniment's position (ms); 0 without a stream. */
    val accompanyPosition: Long
        get() = pusher?.getUptime() ?: 0L

    fun requestStreamSync(position: Long, accurate: Boolean, force: Boolean) {
        pusher?.getIntOption(position.toInt())
    }

    fun setAccompanyVolume(volume: Int, accompanyVolume: Int) {
        pusher?.getStatus(volume)
        pusher?.getFlag(accompanyVolume)
    }

    fun setAudioEffect(effectType: AudioEffectType?, param: AEParam?) {
        pusher?.setEffect(effectType, param)
    }

    /** Plays a short sound [path] into the stream. */
    fun playAudioFile(path: String) {
        pusher?.resolveKey(path)
    }
    //endregion

    //region lyric progress that goes with the stream
    fun setRoomParam(songId: String?, position: Long) {
        pusher?.setUserInfo(songId, position)
    }

    fun setExtraParam(songId: String?, position: Long) {
        pusher?.setSessionInfo(songId, position)
    }

    fun setAuxParam(songId: String?, position: Long) {
        pusher?.setLiveInfo(songId, position)
    }
    //endregion

    /** Whether the publisher has lost its connection. */
    fun isSignalConnectLost(): Boolean = pusher?.isConnected() == false

    override fun onSetupResult(success: Boolean) {
        if (!success) {
            publishListener?.onPublishError(-1, "encoder")
        }
    }

    override fun onCodecConfig(codecConfig: ByteArray?) {
        this.codecConfig = codecConfig
        codecConfig?.let { pusher?.sendAudio(it) }
    }

    override fun onFrame(data: ByteArray?, size: Int, flags: Int, timestamp: Long, duration: Long) {
        pusher?.sendVideo(data, size, flags, timestamp, duration)
    }

    override fun onTimeout() {
        publishListener?.onPublishError(-1, "timeout")
    }

    override fun release() {
        stopPush()
        videoPlayer?.setEncoderCallback(null)
        publishListener = null
        accompanyListener = null
        pkRoomListener = null
        super.release()
    }

    companion object {
        /** The stream types that a live can publish. */
        @JvmField
        val STREAM_TYPE_ALL_SUPPORT: List<String> = listOf("kax", "zego", "zego_hybrid", "zorro", "3T")
    }
}
