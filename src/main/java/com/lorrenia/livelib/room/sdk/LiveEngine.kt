/*
 * Coordinates one live room's streaming by holding at most one publishing role (LivePusher), one
 * viewing role (LiveStreamViewerRole) and an optional preview scheduler, and passing each call on
 * to whichever of them exists at that moment. Every call is made null-safely, so a call made while
 * a role is absent does nothing, and queries fall back to defaults such as 0, false or an empty
 * stats object. Where both roles could answer, the pusher comes first: the stream controller, the
 * encoder listener and the display position all prefer it. The most recently constructed engine is
 * exposed through a static instance, which release clears.
 */
package com.lorrenia.livelib.room.sdk

import android.app.Activity
import android.os.Build
import android.text.TextUtils
import android.util.Log
import android.view.ViewGroup
import com.lorrenia.log.AppLogger
import com.lorrenia.common.utils.stats.StreamStats
import com.lorrenia.framework.utils.Logger2
import com.lorrenia.livelib.room.sdk.qos.LiveStatsReporter
import com.lorrenia.livelib.room.sync.SongPositionConverter
import com.lorrenia.quasato.audio.effect.AudioEffectType
import com.lorrenia.quasato.audio.parms.effect.AEParam
import com.lorrenia.quasato.controller.StreamController
import com.lorrenia.quasato.live.model.LiveModel
import com.lorrenia.quasato.live.video.PreviewScheduler
import com.lorrenia.quasato.live.video.encoder.EncoderOutput

/**
 * 推流管理器
 */
class LiveEngine {
    private val tag = "SMLiveStreamController"
    /**
     * Set through setVideoController; startPushStream hands the pusher whatever value this holds
     * at the moment it is called.
     */
    private var videoController: PreviewScheduler? = null
    private var pusher: LivePusher? = null
    private var viewerStream: LiveStreamViewerRole? = null
    private var active = true

    /**
     * Each construction replaces the shared instance, so getInstance returns the newest engine
     * until release sets it to null.
     */
    init {
        instance = this
        Log.w(tag, "SMLiveStreamController()")
    }

    fun release() {
        pusher?.release()
        pusher = null

        viewerStream?.release()
        viewerStream = null

        instance = null
    }

    /**
     * Returns true only when the existing viewer is kept and pointed at the new room, which
     * requires that forceRebuild is false, the viewer is not a participant and the device runs API
     * 21 or later. In every other case with a viewer present, the viewer is released and cleared.
     * With no viewer, nothing changes. Both of these cases return false.
     */
    fun switchRoom(liveModel: LiveModel, forceRebuild: Boolean): Boolean {
        if (viewerStream != null) {
            if (!forceRebuild) {
                if (!viewerStream!!.participant && Build.VERSION.SDK_INT >= 21) {
                    AppLogger.log("switch_live_call", "stream controller switch room reset uri")
                    viewerStream?.startViewing(liveModel, liveModel.creatorPeerInfo)
                    return true
                }
            }

            AppLogger.log("switch_live_call", "stream controller switch room rebuild")
            viewerStream?.release()
            viewerStream = null
        }
        return false
    }

    /**
     * Unlike release, this drops only the viewer role; the pusher and the static instance stay in
     * place.
     */
    fun stop() {
        viewerStream?.releaseResources()
        viewerStream = null
    }

    fun pauseStream() {
        viewerStream?.restoreVideo()
    }

    //region 推流
    fun startPushStream(activity: Activity, liveModel: LiveModel, liveId: Long, rootLayout: ViewGroup, listener: PublishStreamListener) {
        val applicationContext = activity.applicationContext
        pusher = LivePusher(applicationContext, liveId)
        pusher?.startStream(liveModel, rootLayout, listener, videoController)
    }

    fun setPushListener(listener: LivePusher.AccompanyFinishedListener) {
        pusher?.setAccompanyFinishedListener(listener)
    }

    fun stopPush() {
        pusher?.restart()
    }

    fun startViewerStream(activity: Activity, liveModel: LiveModel,
                          creatorPeerInfo: String, rootLayout: ViewGroup, liveStreamListener: StreamEventListener): Boolean {
        // An existing viewer is reused, so a repeated call only shows video again with the new
        // arguments. A creator without a user ID gets id 0.
        if (viewerStream == null) {
            val creatorId = liveModel.creator.userID?.toLong() ?: 0L
            viewerStream = LiveStreamViewerRole(activity.applicationContext, creatorId)
        }
        return viewerStream!!.showVideo(liveModel, creatorPeerInfo, rootLayout, liveStreamListener)
    }

    fun startPlayback(activity: Activity, model: LiveModel?, peerInfo: String?): Boolean {
        // Returns false without touching state when the model is null or the peer info is null or
        // empty. Otherwise the current viewer reference is replaced by a new one built from the
        // activity itself, not its application context, and the result of preload is returned.
        return if (model == null || TextUtils.isEmpty(peerInfo)) false else {
            val creatorId = model.creator.userID?.toLong() ?: 0L
            viewerStream = LiveStreamViewerRole(activity, creatorId)
            viewerStream!!.preload(model, peerInfo!!)
        }
    }

    fun restartPush() {
        pusher?.startPush()
    }

    fun setScene(liveModel: LiveModel, creatorPeerInfo: String, scene: String) {
        viewerStream?.reload(liveModel, creatorPeerInfo, scene)
    }

    fun onUserJoin(userId: Long, uid: String) {
        pusher?.muteUser(userId, uid)
    }

    fun onUserLeave(userId: Long, uid: String) {
        pusher?.kickOutUser(userId, uid)
    }

    fun setRoomListener(listener: PublishStreamListener?) {
        pusher?.setPublishStreamListener(listener)
    }

    fun setViewerListener(listener: StreamEventListener?) {
        viewerStream?.callback = listener
    }

    fun setActive(isActive: Boolean) {
        active = isActive
    }

    fun toggleActive() {
        active = !active
        videoController?.toggleFaceBeauty()
        pusher?.resumeMicrophone()
    }

    fun startVideo() {
        videoController?.toggleMirror()
    }

    fun stopVideo() {
        videoController?.resumePreview()
    }

    fun setMicMuted(muted: Boolean) {
        pusher?.setCameraEnabled(muted)
    }
    //endregion

    //region 生命期
    fun onResume() {
        Log.i(tag, "onResume ")
        pusher?.resumeCapture()
        viewerStream?.resumePlayback()
    }

    fun onPause() {
        Log.i(tag, "onPause")
        pusher?.pauseCapture()
        viewerStream?.pausePlayback()
    }
    //endregion

    fun getVideoInfo(): StreamStats {
        // Falls back to a new StreamStats labelled "video" when there is no pusher or it has no
        // stats, so callers always get a non-null object.
        val pusherStats = pusher?.pusher?.pushStats
        return if (pusherStats != null) {
            Log.i(tag, pusherStats.toString())
            pusherStats
        } else {
            StreamStats("video")
        }
    }

    //region 录音
    fun startRecording() {
        pusher?.pauseAccompany()
    }

    fun stopRecording() {
        pusher?.resumeAccompany()
    }

    //endregion

    //region 视频

    fun setVideoEnabled(enabled: Boolean) {
        getActiveController()?.setVideoEnabled(enabled)
    }

    /**
     * When a stream controller exists, only it receives the change; otherwise both pusher and
     * viewer get it. The stats report is sent in either branch, even when neither role exists.
     */
    fun setCameraEnabled(enabled: Boolean) {
        if (getActiveController() != null) {
            getActiveController()?.setCameraEnabled(enabled)
        } else {
            pusher?.switchEncodeMode(enabled)
            viewerStream?.setCameraEnabled(enabled)
        }
        LiveStatsReporter.instance.reportEarBack(enabled)
    }

    fun setCameraMuted(muted: Boolean) {
        if (getActiveController() != null) {
            getActiveController()!!.setCameraMuted(muted)
        } else {
            pusher?.setCameraMuted(muted)
            viewerStream?.setCameraMuted(muted)
        }
        // Runs on every call, whichever branch handled the mute state.
        pusher?.onStart()

        LiveStatsReporter.instance.reportHeadset(muted)
    }

    //endregion
    fun setResolution(volume: Int, accompanyVolume: Int) {
        pusher?.setAccompanyVolume(volume, accompanyVolume)
    }

    fun setAudioEffect(effectType: AudioEffectType?, param: AEParam?) {
        pusher?.setAudioEffect(effectType, param)
    }

    fun setOutputPath(filePath: String) {
        pusher?.playAudioFile(filePath)
    }

    fun playInstrumental(instrumentalPath: String, originalPath: String?): Boolean {
        // Gives false when there is no pusher.
        return (pusher?.startAccompany(instrumentalPath, originalPath) ?: false)
    }

    fun addTrack(name: String?, value: Long) {
        pusher?.setRoomParam(name, value)
    }

    fun removeTrack(name: String?, value: Long) {
        pusher?.setExtraParam(name, value)
    }

    fun updateTrack(name: String?, value: Long) {
        pusher?.setAuxParam(name, value)
    }

    fun setStreamStateListener(listener: LiveRoomListener?) {
        pusher?.setVideoPlayer(listener)
    }

    fun setStreamCallback(liveModel: LiveModel, listener: LiveStreamCallback.InfoCallback) {
        pusher?.changePushEngine(liveModel, listener)
    }

    fun setPushDelay(liveId: Long) {
        pusher?.liveId = liveId
    }

    fun seekTo(position: Long, accurate: Boolean, force: Boolean) {
        pusher?.requestStreamSync(position, accurate, force)
    }

    fun isPushing(): Boolean {
        // Gives false when no pusher exists; otherwise it returns the pusher's signal-lost check.
        return pusher?.isSignalConnectLost() ?: false
    }

    fun resumeViewer() {
        viewerStream?.changeToVideoParticipant()
    }

    fun pauseViewer() {
        viewerStream?.changeToVoiceParticipant()
    }

    fun reconnectViewer() {
        viewerStream?.changeToViewer()
    }

    fun releaseViewer() {
        viewerStream?.resumeParticipant()
        pusher?.pauseMicrophone()
    }

    fun clearViewerBuffer() {
        viewerStream?.prepareLiveEnd()
    }

    fun getDisplayPosition(): Long {
        // Without a pusher the viewer stream position is converted to the song position
        val position = if (pusher != null) {
            pusher?.accompanyPosition ?: 0L
        } else {
            SongPositionConverter.toDisplayPosition(getViewerPosition())
        }
        Logger2.log(tag, "getSongDisplayPosition: $position")
        return position
    }

    fun getViewerPosition(): Long {
        // Yields 0 when there is no viewer; getDisplayPosition converts this value whenever no
        // pusher exists.
        val position = viewerStream?.getPlayedTime() ?: 0L
        Logger2.log(tag, "getViewerStreamPosition: $position")
        return position
    }

    /**
     * Only the viewer is rebound here. A pusher that has already started keeps the controller it
     * received in startPushStream.
     */
    fun setVideoController(controller: PreviewScheduler?) {
        videoController = controller
        viewerStream?.bindPreview(controller)
    }

    fun setVideoSource(filePath: String?) {
        videoController?.setFilterPath(filePath)
    }

    fun stopInstrumental() {
        pusher?.stopAccompanyFully()
    }

    companion object {
        private var instance: LiveEngine? = null
        fun getInstance() = instance
    }

    //region Controller
    private fun getActiveController(): StreamController? {
        // The pusher wins whenever it is non-null, even if it yields no controller, and then the
        // viewer is not consulted. Example: with a pusher whose getStreamController returns null,
        // this returns null, so setCameraEnabled takes its else branch and calls
        // pusher.switchEncodeMode and viewerStream.setCameraEnabled.
        return if (pusher != null) pusher?.getStreamController() else viewerStream?.getStreamController()
    }
    //endregion

    val encoder: EncoderOutput.OutputListener?
        get() = pusher ?: viewerStream

    fun resetPush() {
        pusher?.startBroadcast()
    }

    val viewerState: LiveViewController?
        get() = viewerStream?.getCurrentViewer()


    /**
     * Exposes the same pusher reference the engine forwards to, so callers can act on it directly.
     */
    val pusher2: LivePusher?
        get() = pusher
}
