/*
 * Runs a segmented video capture session on top of a RecordController, which handles camera, audio
 * and encoding, and a DittoPlayer, which plays a video background in step with the audio position.
 * setCaptureInfo stores the session model and configures the recorder. applyBgm or applyGroupInfo
 * then rebuild the audio server, which arms the pending flags so that the next startRecording
 * opens a first segment instead of appending one. While audio plays, a 30 ms timer copies the
 * controller's position into playbackTime, and that cached value drives segment timing, seeks and
 * encoder timestamps. Segments and pictures are recorded on the CaptureInfo model through
 * CaptureInfo.CREATOR, and results go back to the host through CaptureCallback.
 */
package com.quasato.lorrenia.capturelib.capture

import android.os.AsyncTask
import android.util.Log
import android.view.Surface
import android.view.SurfaceHolder
import com.quasato.lorrenia.capturefacade.bean.CaptureAudioModel
import com.quasato.lorrenia.capturefacade.bean.CaptureGroupModel
import com.quasato.lorrenia.capturefacade.bean.CaptureInfo
import com.quasato.lorrenia.capturefacade.util.SpeedUtils
import com.quasato.lorrenia.capturelib.DittoPlayer
import com.quasato.lorrenia.capturelib.storage.CaptureUtils
import com.lorrenia.framework.App
import com.lorrenia.framework.utils.GsonUtils
import com.lorrenia.framework.utils.JsonUtils
import com.lorrenia.framework.utils.Logger
import com.lorrenia.framework.utils.MediaUtils
import com.lorrenia.quasato.audio.exception.AudioErrorUtils
import com.lorrenia.quasato.audio.exception.SMAudioException
import com.lorrenia.quasato.audio.parms.AsyncResult
import com.lorrenia.quasato.audio.parms.AudioStartParam
import com.lorrenia.quasato.audio.parms.IoResetCallback
import com.lorrenia.quasato.audio.parms.PlaybackListener
import com.lorrenia.quasato.audio.parms.RecorderConfig
import com.lorrenia.quasato.audio.parms.SMAudioInfo
import com.lorrenia.quasato.audio.parms.SMAudioServerParam
import com.lorrenia.quasato.audio.parms.SMAudioServerParam.AudioServerType as RecordMode
import com.lorrenia.quasato.audio.parms.SMSourceParam
import com.lorrenia.quasato.audio.server.AudioServer
import com.lorrenia.quasato.controller.RecordController
import com.lorrenia.quasato.general.audio.AudioInfoProvider
import com.lorrenia.quasato.general.recorder.effect.RecordDataUtils
import com.lorrenia.quasato.utils.AudioEngineProvider
import com.lorrenia.quasato.utils.FileDeleter
import com.lorrenia.quasato.video.exception.SMVideoException
import com.lorrenia.quasato.video.model.RecordFilterBean
import com.lorrenia.stvideosdk.core.FaceEngineManager
import com.lorrenia.stvideosdk.core.model.ErrorCallback
import com.lorrenia.stvideosdk.core.model.RenderCallback
import com.lorrenia.stvideosdk.core.model.ResultCallback
import com.lorrenia.stvideosdk.core.encoder.TimestampSource
import com.lorrenia.stvideosdk.core.camera.CameraCallback
import com.lorrenia.stvideosdk.core.encoder.EncoderListener as EncoderTimestampSource
import com.lorrenia.stvideosdk.core.exception.STCameraException
import com.lorrenia.stvideosdk.core.exception.STVideoException
import com.lorrenia.stvideosdk.core.util.Logger as CoreLogger
import io.reactivex.Observable
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.Disposable
import io.reactivex.functions.Function
import io.reactivex.schedulers.Schedulers
import java.io.File
import java.util.concurrent.Callable
import java.util.concurrent.CountDownLatch
import java.util.concurrent.TimeUnit
import java.util.concurrent.atomic.AtomicBoolean
import kotlin.math.roundToLong

/**
 * Receives audio server events as IoResetCallback and PlaybackListener; initAudioServer registers
 * this instance for both through setResetCallback and setPlaybackListener.
 */
class CaptureController : IoResetCallback, PlaybackListener {

    /**
     * Outbound events for the host. Progress, SDK-initialized and concat results are posted on the
     * Android main thread through observeOn; the rest are forwarded from controller and player
     * callbacks as they arrive.
     */
    interface CaptureCallback {
        fun onPlaybackCompleted()

        fun onVideoError(code: Int)

        fun onProgress(time: Long)

        /**
         * Fired from DittoPlayer's ready listener, just before that player is seeked to the cached
         * audio position.
         */
        fun onDittoPlayReady(duration: Long, width: Int, height: Int)

        fun onConcatFailed(exception: Exception)

        fun onDittoSurfaceReady(surface: Any?, width: Int, height: Int)

        fun onStopVideoCaptureSuccess(path: String)

        /**
         * isEmpty is true when onSeekComplete leaves no segment in the model.
         */
        fun onSegmentDeleted(isEmpty: Boolean)

        fun onVideoSdkInitialized()

        fun onAudioError()

        /**
         * Sent by applyFilters with the stored propsId after a surface is attached.
         */
        fun onPropsRestored(propsId: Long)

        fun onCaptureError(exception: Exception)

        /**
         * Receives the picture's origin path when the overlay load succeeds, null otherwise.
         */
        fun onPictureCaptured(path: String?)

        fun onAudioFatalError()

        /**
         * Receives the last segment's ghost picture path, or the overlay result; null when the
         * overlay failed or came back 1500 ms or more after the request.
         */
        fun onGhostPicture(path: String?)

        /**
         * Asked by setDitto when audio is not running and a callback is set, instead of
         * re-applying the stored BGM itself.
         */
        fun onRequestBgm()
    }

    private var callback: CaptureCallback? = null
    /**
     * Controller calls are made through safe calls, so before setAvController runs they are
     * skipped and the model alone is changed.
     */
    private var avController: RecordController? = null
    /**
     * Session model mutated in place by the BGM, group, segment and picture methods.
     */
    private var captureInfo: CaptureInfo? = null
    /**
     * Created by initDittoPlayer, which attachSurface calls; null again after releaseDittoPlayer.
     */
    private var dittoPlayer: DittoPlayer? = null
    /**
     * Position poll started on START or RESUME and disposed on PAUSE, play end,
     * normalizeVocalVolume and release.
     */
    private var playbackTimer: Disposable? = null
    private var concatDisposable: Disposable? = null
    private var initDisposable: Disposable? = null
    /**
     * Cached position in ms; getCurrentPosition returns this value, not a live query, and
     * refreshPlaybackTime sets it to -1 when no controller is set.
     */
    private var playbackTime: Long = 0
    /**
     * Speed code passed to the controller, stored into new segments and turned into a factor by
     * SpeedUtils.getSpeedFactor.
     */
    private var recordSpeed = 0
    private var cameraFailed = false
    private var started = false
    /**
     * Speed-scaled duration of the last segment, written by the encoder timestamp source and
     * onSeekComplete; finishSegment falls back to it when the segment file reports no duration.
     */
    private var segmentTime: Long = 0
    private var initialized = true
    /**
     * Filter and face theme ids copied onto each new picture by pausePlayback; setFilter and
     * setFaceTheme replace them.
     */
    private var filterType = 30001
    private var faceThemeType = 20001
    /**
     * Set only by initAudioServer and cleared by the first startRecording. It chooses between
     * start and resume for the recorder; pendingAudioStart does the same for stopRecording.
     */
    private var pendingStart = AtomicBoolean(false)
    private var pendingAudioStart = AtomicBoolean(false)
    /**
     * Set by startRecording and gates onSeekComplete; cleared when a deletion leaves the segment
     * list empty.
     */
    private var recording = false
    private var lastPlayState = true
    /**
     * videoHashCode of the last output that concatVideos reported as successful; -1 until then, so
     * the first call always runs the chain.
     */
    private var lastVideoHash = -1L
    /**
     * Set when a video-file BGM arrives before the player exists; the render callback in
     * attachSurface loads the path and clears the flag.
     */
    private var dittoVideoPending = AtomicBoolean(false)

    /**
     * Remembered so applyFilters can re-apply them to a new surface and so each new segment
     * records the active filter, face theme and props.
     */
    private var filterBean: RecordFilterBean? = null
    private var faceThemeBean: RecordFilterBean? = null
    private var propsId: Long = 0
    val logTag = "CaptureController"
    /**
     * 576 by 1024 is used in configureVideo and setVideoSize and is written into the model by
     * setOutputSize.
     */
    private val outputWidth = 576
    private val outputHeight = 1024

    fun getCallback(): CaptureCallback? {
        return callback
    }

    fun setCallback(callback: CaptureCallback?) {
        this.callback = callback
    }

    fun setRecordSpeed(speed: Int) {
        this.recordSpeed = speed
    }

    /**
     * Call after setAvController: initRecorder configures the controller and writes the output
     * size into this model, and without a controller the configuration is skipped.
     */
    fun setCaptureInfo(argCaptureInfo: CaptureInfo) {
        Logger.info("setCaptureParams:" + GsonUtils.get().toJson(argCaptureInfo))
        this.captureInfo = argCaptureInfo
        initRecorder()
    }

    fun setAvController(avController: RecordController) {
        this.avController = avController
    }

    fun getCaptureInfo(): CaptureInfo? {
        return captureInfo
    }

    /**
     * Forces the vocal volume to 70, then loads the vocal through the controller from the offset
     * FileDeleter.getStartOffset reports, or from 0 when the file is missing. A null or empty
     * vocal path throws SMAudioException, which propagates out of initAudioServer and so out of
     * applyBgm and applyGroupInfo.
     */
    private fun prepareVocalAudio(): SMAudioInfo? {
        Logger.info("setVocalParams: " + JsonUtils.toJson(captureInfo))
        captureInfo?.videoInfo?.audioVocal?.volume = 70
        val vocalPath = captureInfo?.videoInfo?.audioVocal?.path
        if (vocalPath != null && vocalPath.isNotEmpty()) {
            val duration = if (File(vocalPath).exists()) FileDeleter.getStartOffset(vocalPath) else 0L
            val sourceParam = SMSourceParam
                    .build()
                    .setPath(vocalPath)
                    .setStartTime(duration)
                    .setNeedDecrypt(AudioEngineProvider.isEncrypted(vocalPath))
            return avController?.loadAudioInfo(sourceParam)
        } else {
            throw SMAudioException(100007, "Vocal path could not be null!")
        }
    }

    /**
     * A null model clears the BGM: the group is re-applied in preview mode, the BGM is reset and
     * the vocal selected, and the audio server is rebuilt unless the BGM was unselected while
     * audio was already running. The video player is then released. A non-null model copies its
     * fields into audioBGM, sets the loop range and volume 50, and seeks the audio to the cached
     * position.
     */
    fun applyBgm(model: CaptureAudioModel?) {
        Logger.info("setBGMParams:" + model + " ----> ")
        if (model == null) {
            val groupInfo = captureInfo?.videoInfo?.groupInfo
            if (groupInfo != null) {
                // With preview true and a group present, applyGroupInfo takes its rebuild branch,
                // which starts a MULTI_RECORD server.
                applyGroupInfo(groupInfo, true)
            }
            if (captureInfo?.videoInfo?.audioBGM?.isSelected != true && avController?.isAudioStarted() == true) {
                captureInfo?.videoInfo?.audioBGM?.reset()
                captureInfo?.videoInfo?.audioVocal?.isSelected = true
            } else {
                captureInfo?.videoInfo?.audioBGM?.reset()
                captureInfo?.videoInfo?.audioVocal?.isSelected = true
                initAudioServer()
            }
            releaseDittoPlayer()
        } else {
            val path = model.path
            // A non-empty path and a positive duration are both required; otherwise
            // SMAudioException is thrown before the model is touched.
            if (path != null && path.isNotEmpty() && model.duration > 0L) {

                /*
                 * Forbid reset params.
                 */
                val vocalSelected = captureInfo?.videoInfo?.audioVocal?.isSelected == true
                val bgmSelected = captureInfo?.videoInfo?.audioBGM?.isSelected == true
                // The running server is kept when the vocal is unselected or the BGM is already
                // selected and audio is started; otherwise initAudioServer rebuilds it, which
                // re-arms both pending flags.
                if ((!vocalSelected || bgmSelected) && avController?.isAudioStarted() == true) {
                    /*
                     * Do not use new server to replace old server. Use old server.
                     */
                    captureInfo?.videoInfo?.audioVocal?.isSelected = true
                    captureInfo?.videoInfo?.audioBGM?.isSelected = true
                } else {
                    /*
                     * Use new server.
                     */
                    captureInfo?.videoInfo?.audioVocal?.isSelected = true
                    captureInfo?.videoInfo?.audioBGM?.isSelected = true
                    initAudioServer()
                }

                val param = SMSourceParam
                        .build()
                        .setPath(model.path)
                        .setDuration(model.duration)
                        .setNeedDecrypt(AudioEngineProvider.isEncrypted(model.path))

                // May be null; the stored duration then falls back to the model's duration.
                val bgmMediaInfo = avController?.probeAudioInfo(param)

                captureInfo?.videoInfo?.audioBGM?.id = model.id
                captureInfo?.videoInfo?.audioBGM?.path = model.path
                // Clamped to the shorter of probed and declared length, for example probed 180000
                // and declared 200000 store 180000.
                captureInfo?.videoInfo?.audioBGM?.duration = if (bgmMediaInfo != null && bgmMediaInfo.duration > 0) Math.min(bgmMediaInfo.duration, model.duration) else model.duration
                captureInfo?.videoInfo?.audioBGM?.name = model.name
                captureInfo?.videoInfo?.audioBGM?.author = model.author
                captureInfo?.videoInfo?.audioBGM?.coverUrl = model.coverUrl
                captureInfo?.videoInfo?.audioBGM?.isVideoFile = model.isVideoFile
                captureInfo?.videoInfo?.audioBGM?.lyricPath = model.lyricPath
                captureInfo?.videoInfo?.audioBGM?.trimStartTime = model.trimStartTime
                captureInfo?.videoInfo?.audioBGM?.lyricEndTime = model.lyricEndTime
                captureInfo?.videoInfo?.audioBGM?.subId = model.subId
                captureInfo?.videoInfo?.audioBGM?.idBusinessType = model.idBusinessType
                // A video-file BGM is loaded into DittoPlayer now when the player exists;
                // otherwise the pending flag defers it to the first frame seen in attachSurface.
                if (model.isVideoFile) {
                    if (dittoPlayer != null) {
                        Logger.info("setDittoVideoPath when setBGMParams " + model.path)
                        setDittoVideoPath(model.path ?: "")
                    } else {
                        dittoVideoPending.set(true)
                    }
                }
                // setBgmLoopRange clamps the end to the audioBGM duration, so it has to run after
                // the duration assignment above.
                setBgmLoopRange(model.startTime, model.endTime, false, true)
                setBgmVolume(50)
                Logger.info("bgmMediaInfo.duration: " + bgmMediaInfo?.duration)
                // Keeps the seek inside the track: probed duration 30000 and cached position 45000
                // seek the audio to 30000.
                val startTime = if (bgmMediaInfo != null && bgmMediaInfo.duration > 0) Math.min(bgmMediaInfo.duration, getCurrentPosition()) else getCurrentPosition()
                avController?.seekAudio(startTime)
            } else {
                throw SMAudioException(100007, "Accompany path could not be null or duration could not <= 0!")
            }
        }
    }

    /**
     * A null group detaches the frame timestamp source and clears the group. A non-null group
     * binds that source; outside preview, an existing group is simply replaced, otherwise the BGM
     * is reset and a MULTI_RECORD server is built. The template config is then turned into
     * materialList, the group duration is set to the longest loaded material, and in preview both
     * audio and video are seeked to the cached position. A non-null group whose config cannot be
     * read throws SMVideoException.
     */
    fun applyGroupInfo(groupModel: CaptureGroupModel?, preview: Boolean = false) {
        var bgmMediaInfoList: List<SMAudioInfo>? = null
        if (groupModel == null) {
            unbindTimestampSource()
            captureInfo?.videoInfo?.groupInfo = groupModel
        } else {
            bindTimestampSource()
            if (captureInfo?.videoInfo?.groupInfo != null && !preview) {
                captureInfo?.videoInfo?.groupInfo = groupModel
            } else {
                /*
                 * Use new server.
                 */
                captureInfo?.videoInfo?.audioBGM?.reset()
                captureInfo?.videoInfo?.audioVocal?.isSelected = true
                captureInfo?.videoInfo?.groupInfo = groupModel
                initAudioServer(RecordMode.MULTI_RECORD)
            }
        }

        // The lookup also runs for a null group; the check below lets the null-group case through
        // whatever config is returned.
        val config = avController?.getVideoInfo(groupModel?.templateDirPath)
        if (groupModel == null || config != null) {
            val paramList = ArrayList<SMSourceParam>()
            // A template with a video background plays that video as the first material.
            if ("video" == config?.template?.type) {
                paramList.add(
                        SMSourceParam
                                .build()
                                .setPath(config?.template?.path)
                                .setDuration(-1L)
                                .setNeedDecrypt(false)
                )
            }

            val list = config?.materials
            if (list != null) {
                // The second setDuration decides the value: endTime minus startTime, or -1 when
                // endTime is negative. For example, startTime 2000 and endTime 9000 give 7000.
                paramList.addAll(list.map { music ->
                    SMSourceParam.build()
                            .setPath(music.path)
                            .setDuration(-1L)
                            .setStartTime(music.startTime.toLong())
                            .setDuration(if (music.endTime < 0) -1L else (music.endTime - music.startTime).toLong())
                            .setNeedDecrypt(music.needDecrypt)
                })
            }

            // Rebuilt from scratch on every call, so repeated calls do not accumulate materials.
            captureInfo?.videoInfo?.groupInfo?.materialList?.clear()
            var durationMax = 0L

            if (paramList.isNotEmpty()) {
                bgmMediaInfoList = avController?.loadAudioInfoList(paramList)

                for (sourceParam in paramList) {
                    val bgmInfo = CaptureAudioModel(sourceParam.path)
                    bgmInfo.startTime = sourceParam.startTime
                    // endTime is rebuilt as start plus duration, so the 2000/7000 example gives
                    // 9000; a negative duration stays -1.
                    bgmInfo.endTime = if (sourceParam.duration < 0) -1L else sourceParam.startTime + sourceParam.duration
                    bgmInfo.duration = sourceParam.duration
                    bgmInfo.startInRecordTime = 0L
                    bgmInfo.isVideoFile = true
                    bgmInfo.isSelected = true
                    bgmInfo.needDecrypt = sourceParam.isNeedDecrypt
                    captureInfo?.videoInfo?.groupInfo?.materialList?.add(bgmInfo)
                }

                if (bgmMediaInfoList != null) {
                    for (bgmMediaInfo in bgmMediaInfoList) {
                        // The longest loaded material wins, for example 12000 and 15000 give
                        // 15000; if the list load returns null, the group duration is set to 0.
                        durationMax = Math.max(bgmMediaInfo.duration.toLong(), durationMax)
                    }
                }

                captureInfo?.videoInfo?.groupInfo?.duration = durationMax
            }

            if (preview) {
                avController?.seekAudio(getCurrentPosition())
                avController?.seekVideo(getCurrentPosition())
            }
        } else {
            throw SMVideoException(-1, "Get template info fail!!!")
        }
    }

    /**
     * Makes the controller stamp frames with the cached playbackTime, so frame time follows the
     * audio position that the 30 ms timer refreshes.
     */
    private fun bindTimestampSource() {
        avController?.setFrameTimeSource(
                object : TimestampSource {
                    override fun getTimestampMillis(): Long {
                        return getCurrentPosition()
                    }
                })
    }

    private fun unbindTimestampSource() {
        avController?.setFrameTimeSource(null)
    }

    /**
     * Enables the vocal player when the vocal is selected, and the BGM player when either the BGM
     * is selected or a group is set. SMAudioException with code 20018 goes to onAudioError; other
     * codes propagate.
     */
    private fun updateRecordState() {
        try {
            val controller = avController
            if (controller != null) {
                val musicSelected = captureInfo?.videoInfo?.audioVocal?.isSelected ?: false
                var bgmSelected = false
                if (captureInfo?.videoInfo?.audioBGM?.isSelected != true) {
                    if (captureInfo?.videoInfo?.groupInfo != null) {
                        bgmSelected = true
                    }
                } else {
                    bgmSelected = true
                }
                controller.setRecorderPlayerEnabled(musicSelected, bgmSelected)
            }
        } catch (e: SMAudioException) {
            if (e.errorCode != 20018) {
                throw e
            }
            callback?.onAudioError()
        }
    }

    /**
     * Clamps end to the stored BGM duration before seeking: duration 60000 and end 90000 seek with
     * end 60000. With no stored duration the limit is 0, so a positive end becomes 0. The model's
     * start and end change only when force is true, and the log prints the unclamped end.
     */
    fun setBgmLoopRange(start: Long, end: Long, needComplete: Boolean, force: Boolean) {
        val duration = captureInfo?.videoInfo?.audioBGM?.duration
        val endValue = if (end > (duration ?: 0L)) captureInfo?.videoInfo?.audioBGM?.duration ?: 0L else end
        avController?.seekTo(start, endValue, needComplete)
        Logger.info("setBGMLoopTime:" + start + "<--->" + end + "<--->" + needComplete + "<--->" + force)
        if (force) {
            captureInfo?.videoInfo?.audioBGM?.startTime = start
            captureInfo?.videoInfo?.audioBGM?.endTime = endValue
        }
    }

    fun setBgmVolume(volume: Int) {
        avController?.setPlayerVolume(volume)
        captureInfo?.videoInfo?.audioBGM?.volume = volume
    }

    private fun getPlaybackTime(): Long {
        return playbackTime
    }

    /**
     * Returns the cached value; callers needing a fresh reading call refreshPlaybackTime first, as
     * getLastSegmentDuration and onSeekComplete do.
     */
    fun getCurrentPosition(): Long {
        return getPlaybackTime()
    }

    /**
     * Elapsed time since the last segment's start, scaled by its speed factor: position 8000,
     * start 5000 and factor 2.0 give 6000. It refreshes the cached position as a side effect and
     * returns 0 when there are no segments.
     */
    fun getLastSegmentDuration(): Long {
        val lastSegment = captureInfo?.videoInfo?.segmentList?.lastOrNull()
        if (lastSegment != null) {
            refreshPlaybackTime()
            return ((getCurrentPosition() - lastSegment.startTimeMs) * SpeedUtils.getSpeedFactor(lastSegment.speed)).toLong()
        }

        return 0
    }

    private fun refreshPlaybackTime() {
        this.playbackTime = avController?.getPlaybackPosition() ?: -1L
    }

    /**
     * Moves the playback range to the last segment's start, with end 0; nothing happens without
     * segments.
     */
    fun seekToLastSegment() {
        val info = captureInfo
        if (info != null && !info.videoInfo.segmentList.isNullOrEmpty()) {
            val position = if (info.videoInfo.segmentList.isEmpty()) 0L else info.videoInfo.segmentList.last().startTimeMs
            avController?.setPlaybackRange(position, 0L)
        }
    }

    fun seekToStart() {
        avController?.setPlaybackRange(0L, 0L)
    }

    /**
     * Creates the player once and keeps it on later calls. On ready it reports duration and size,
     * then seeks to the cached audio position so the video background lines up with the audio.
     */
    fun initDittoPlayer() {
        if (dittoPlayer == null) {
            dittoPlayer = DittoPlayer(true)
            dittoPlayer?.setPlayerListener(object : DittoPlayer.PlayerListener {
                override fun onSeekComplete(seekPosition: Long) {
                    Logger.info("dittoPlayer seek complete: " + seekPosition)
                }

                override fun onPlayReady(duration: Long, width: Int, height: Int) {
                    Logger.info("dittoPlayer play ready: " + duration + " <---> " + width + " <---> " + height)
                    callback?.onDittoPlayReady(duration, width, height)
                    Logger.info("onPlayReady seek to: " + getCurrentPosition())
                    dittoPlayer?.seekTo(getCurrentPosition())
                }
            })
        }
    }

    /**
     * Detaches the listener before release; nulling the field lets the next attachSurface build a
     * fresh player.
     */
    fun releaseDittoPlayer() {
        dittoPlayer?.stop()
        dittoPlayer?.setPlayerListener(null)
        dittoPlayer?.release()
        dittoPlayer = null
    }

    /**
     * The player is created and prepared and the render callback installed before the surface is
     * handed over. On a frame, a video BGM left pending by applyBgm is loaded. An invalid surface
     * is skipped, leaving the player without output.
     */
    fun attachSurface(surface: Surface, width: Int, height: Int) {
        initDittoPlayer()
        dittoPlayer?.prepare()
        dittoPlayer?.setRenderCallback(object : RenderCallback {

            override fun onFrame(surface: Any?, width: Int, height: Int) {
                Logger.info("setDittoSurface complete: " + width + " <-> " + height)
                callback?.onDittoSurfaceReady(surface, width, height)
                // hasVideoBgm needs the pending flag, which is cleared right after loading, so a
                // pending path is loaded once.
                if (hasVideoBgm()) {
                    Logger.info("setDittoVideoPath when setDittoSurface " + captureInfo?.videoInfo?.audioBGM?.path)
                    setDittoVideoPath(captureInfo?.videoInfo?.audioBGM?.path ?: "")
                    dittoVideoPending.set(false)
                }
            }

            override fun onReady() {
            }
        })
        if (surface.isValid) {
            dittoPlayer?.setSurface(surface, width, height)
        }
    }

    /**
     * Needs the pending flag plus a selected BGM that is a video file with a non-empty path.
     */
    fun hasVideoBgm(): Boolean {
        return dittoVideoPending.get() &&
                captureInfo?.videoInfo?.audioBGM?.isSelected == true &&
                captureInfo?.videoInfo?.audioBGM?.isVideoFile == true &&
                !captureInfo?.videoInfo?.audioBGM?.path.isNullOrEmpty()
    }

    /**
     * Reads width and height from the file for the player; synchronized on this instance, so calls
     * from applyBgm and from the render callback run one at a time.
     */
    @Synchronized
    private fun setDittoVideoPath(path: String) {
        val size = CaptureUtils.getVideoSize(path)
        dittoPlayer?.setVideoPath(path, size.first, size.second)
    }

    /**
     * Acts only on a successful seek while recording. Data 0 deletes all segments; null or any
     * other value deletes the last one. It then shows the new last segment's ghost picture,
     * recomputes segmentTime, resets vocal gain and the recording flag when nothing is left,
     * re-reads the position, seeks the player and video there, and reports whether the list is
     * empty.
     */
    override fun onSeekComplete(result: AsyncResult<Long>?) {
        if (result != null && result.isSuccess && recording) {
            val info = captureInfo
            if (info != null) {
                val arg = result.data
                if (arg == null || arg != 0L) {
                    if (!info.videoInfo.segmentList.isNullOrEmpty()) {
                        CaptureInfo.CREATOR.deleteSegment(info)
                    }
                } else {
                    CaptureInfo.CREATOR.deleteAllSegment(info)
                }
                callback?.onGhostPicture(info.videoInfo.segmentList.lastOrNull()?.ghostPicturePath)
                val segment = info.videoInfo.segmentList.lastOrNull()
                if (segment != null) {
                    // For example, end 9000, start 5000 and factor 1.5 give 6000.
                    segmentTime = ((segment.endTimeMs - segment.startTimeMs) * SpeedUtils.getSpeedFactor(segment.speed)).roundToLong()
                }
                if (info.videoInfo.segmentList.isEmpty()) {
                    info.videoInfo.audioVocal?.volumeGain = 1.0f
                    recording = false
                }
                refreshPlaybackTime()
                dittoPlayer?.seekTo(getCurrentPosition())
                avController?.seekVideo(getCurrentPosition())
                callback?.onSegmentDeleted(info.videoInfo.segmentList.isEmpty())
            }
        }
    }

    /**
     * The first call after an audio server init opens a segment through addRecordedSegment; later
     * calls close the previous segment's timing and append a new one through finishSegment.
     * Nothing happens without captureInfo.
     */
    fun startRecording() {
        if (captureInfo != null) {
            started = true
            if (pendingStart.get()) {
                addRecordedSegment()
                pendingStart.set(false)
            } else {
                finishSegment()
            }
            recording = true
        }
    }

    /**
     * Calls the controller's startRecording the first time after an audio server init and
     * resumeRecording afterwards.
     */
    fun stopRecording() {
        if (pendingAudioStart.get()) {
            avController?.startRecording()
            pendingAudioStart.set(false)
        } else {
            avController?.resumeRecording()
        }
    }

    fun abortRecording() {
        avController?.pauseRecording()
    }

    /**
     * Appends a segment at the current speed, applies that speed, starts recording into the new
     * segment's output path, tags it with the current filter, face theme and props, and starts the
     * video player.
     */
    private fun addRecordedSegment() {
        val info = captureInfo
        if (info != null) {
            CaptureInfo.CREATOR.addSegment(info, recordSpeed)
            applySpeed(recordSpeed)
            avController?.startRecordingFrom(info.videoInfo.segmentList.lastOrNull()?.videoOutputPath)
            info.videoInfo.segmentList.lastOrNull()?.filterBean = filterBean
            info.videoInfo.segmentList.lastOrNull()?.faceThemeBean = faceThemeBean
            info.videoInfo.segmentList.lastOrNull()?.propsId = propsId
            dittoPlayer?.start()
        }
    }

    /**
     * Fixes the previous segment's end before appending the next one. The duration is read from
     * the file, or, when that is 0 or less, taken as segmentTime divided by the speed factor; it
     * is then added to the segment start. Example: segmentTime 6000, factor 2.0 and start 5000
     * give end 8000. Audio and player are seeked to that end, then the new segment is added and
     * recording resumes into its path.
     */
    private fun finishSegment() {
        val info = captureInfo
        if (info != null) {
            applySpeed(recordSpeed)
            val segmentInfo = info.videoInfo.segmentList.lastOrNull()
            if (segmentInfo != null) {
                var duration = MediaUtils.getVideoDuration(segmentInfo.videoOutputPath)
                if (duration <= 0L) {
                    duration = (segmentTime / SpeedUtils.getSpeedFactor(segmentInfo.speed)).roundToLong()
                }
                duration += segmentInfo.startTimeMs
                segmentInfo.endTimeMs = duration
                avController?.seekAudio(duration)
                dittoPlayer?.seekTo(duration)
            }
            CaptureInfo.CREATOR.addSegment(info, recordSpeed)
            avController?.resumeRecordingFrom(info.videoInfo.segmentList.lastOrNull()?.videoOutputPath)
            dittoPlayer?.resume()
            info.videoInfo.segmentList.lastOrNull()?.filterBean = filterBean
            info.videoInfo.segmentList.lastOrNull()?.faceThemeBean = faceThemeBean
            info.videoInfo.segmentList.lastOrNull()?.propsId = propsId
        }
    }

    /**
     * Requests the overlay for the ghost picture, pauses recording and the player, and closes the
     * segment at the cached position, which is not refreshed here and so reflects the last timer
     * tick.
     */
    fun completeSegment() {
        val info = captureInfo
        if (info != null) {
            val lastSegment = info.videoInfo.segmentList.lastOrNull()
            requestGhostPicture(lastSegment?.ghostPicturePath)
            avController?.pauseRecordingWith(true)
            dittoPlayer?.pause()
            CaptureInfo.CREATOR.completeSegment(info, getCurrentPosition())
            Logger.info(info.videoInfo.segmentList.lastOrNull().toString())
        }
    }

    /**
     * Stops the timer, refreshes the position, closes the last segment and stops recording. With a
     * vocal present, it finishes the recording and sets the vocal gain to 1.5 times the larger of
     * the returned gain and the current one, treating missing values as 1.0: 1.2 and 1.0 give 1.8.
     */
    fun normalizeVocalVolume() {
        val info = captureInfo
        if (info != null) {
            pausePlaybackTimer()
            refreshPlaybackTime()
            CaptureInfo.CREATOR.completeSegment(info, getCurrentPosition())
            avController?.stopRecording()
            val audioVocal = info.videoInfo.audioVocal
            if (audioVocal != null) {
                val finishResult = avController?.finishRecording(0, -14.569999694824219)
                audioVocal.volumeGain = 1.5f * Math.max(finishResult?.audioVoiceGain ?: 1.0f, info.videoInfo.audioVocal?.volumeGain ?: 1.0f)
            }
        }
    }

    /**
     * The controller gets the speed code; the video player gets the inverse of its factor, so
     * factor 2.0 plays at 0.5.
     */
    private fun applySpeed(speed: Int) {
        avController?.setPlaybackSpeed(speed)
        dittoPlayer?.setPlaybackSpeed(1f / SpeedUtils.getSpeedFactor(speed))
    }

    /**
     * A null path sends nothing. Failures, and results arriving 1500 ms or more after the request,
     * are reported as null.
     */
    private fun requestGhostPicture(path: String?) {
        if (path != null) {
            val ghostRequestTime = System.currentTimeMillis()
            avController?.loadOverlay(path, object : ResultCallback {
                override fun onResult(success: Boolean, data: String?) {
                    if (success && System.currentTimeMillis() - ghostRequestTime < 1500L) {
                        callback?.onGhostPicture(data)
                    } else {
                        Logger.warn("requestGhostPicture failed!!!")
                        callback?.onGhostPicture(null)
                    }
                }
            })
        }
    }

    /**
     * Runs concatVideos on the current model; results arrive through onStopVideoCaptureSuccess or
     * onConcatFailed, and a null output path throws SMVideoException here.
     */
    fun capturePicture() {
        val info = captureInfo
        if (info != null) {
            concatVideos(info)
        }
    }

    /**
     * Stops the timer and pending Rx work, records whether audio was running, detaches the
     * controller's preview, error and render callbacks, pauses video, releases audio and releases
     * the player.
     */
    fun release() {
        pausePlaybackTimer()
        val concat = concatDisposable
        if (concat != null && !concat.isDisposed) {
            concat.dispose()
        }
        val init = initDisposable
        if (init != null && !init.isDisposed) {
            init.dispose()
        }
        lastPlayState = avController?.isAudioStarted() ?: false
        avController?.setPreviewListener(null)
        avController?.setErrorCallback(null)
        avController?.setRenderCallback(null)
        avController?.pauseVideo()
        avController?.releaseAudio()
        releaseDittoPlayer()
    }

    /**
     * Reattaches the preview: it reconfigures the recorder when video is not started and resumes
     * video. When audio is not running, it asks the host through onRequestBgm or, with no
     * callback, re-applies the stored BGM, passing null when that BGM is unselected. It then sets
     * the surface and re-applies the filters.
     */
    fun setDitto(surface: Surface, format: Int, width: Int) {
        if (avController?.isVideoStarted() != true) {
            initRecorder()
        }
        avController?.resumeVideo()
        if (avController?.isAudioStarted() != true) {
            val currentCallback = callback
            if (currentCallback == null) {
                val audioBGM = captureInfo?.videoInfo?.audioBGM
                applyBgm(if (audioBGM != null && audioBGM.isSelected) captureInfo?.videoInfo?.audioBGM else null)
            } else {
                currentCallback.onRequestBgm()
            }
        }
        drawToSurface(surface, format, width)
        applyFilters()
    }

    /**
     * An invalid surface is ignored.
     */
    fun drawToSurface(surface: Surface, format: Int, width: Int) {
        if (surface.isValid) {
            avController?.setSurface(surface, format, width)
        }
    }

    /**
     * Re-applies the remembered filter and face theme, then reports the stored propsId.
     */
    private fun applyFilters() {
        val filter = filterBean
        if (filter != null) {
            setFilter(filter)
        }

        val faceTheme = faceThemeBean
        if (faceTheme != null) {
            setFaceTheme(faceTheme)
        }
        callback?.onPropsRestored(propsId)
    }

    /**
     * Adds a picture to the model, tags it with the current filter, face theme and props ids, and
     * loads an overlay from its origin path; PictureResultCallback reports the outcome.
     */
    fun pausePlayback() {
        val info = captureInfo
        if (info != null) {
            CaptureInfo.CREATOR.addPicture(info, true)
            info.pictureInfo.pictureList.lastOrNull()?.filterId = filterType
            info.pictureInfo.pictureList.lastOrNull()?.faceThemeId = faceThemeType
            info.pictureInfo.pictureList.lastOrNull()?.propsId = propsId
            val originPath = captureInfo?.pictureInfo?.pictureList?.lastOrNull()?.originPath
            avController?.loadOverlay(originPath, PictureResultCallback(originPath, this))
        }
    }

    fun stopPreview() {
        avController?.pauseVideo()
    }

    fun isPlaying(): Boolean {
        return avController?.isAudioStarted() ?: true
    }

    fun isRecordingVideo(): Boolean {
        return avController?.isVideoEnabled() ?: false
    }

    /**
     * Stops the position timer before reporting completion, so progress stops at the end position.
     */
    override fun onPlayEnd() {
        Logger.info("onPlayEnd time: " + getCurrentPosition())
        pausePlaybackTimer()
        callback?.onPlaybackCompleted()
    }

    /**
     * The 20018 check and the fatal check are independent, so one code can trigger both callbacks.
     */
    override fun onError(error: Int) {
        Logger.warn("Audio onError() ---> " + error)
        if (error == 20018) {
            callback?.onAudioError()
        }

        if (AudioErrorUtils.isFatalError(error)) {
            callback?.onAudioFatalError()
        }
    }

    // A capture is not sung to a song, so there are no scores or notes.
    override fun onScoreChanged(sentence: Int, score: Int, total: Int) {
    }

    override fun onNoteChanged(sentence: Int, lowPitch: Boolean) {
    }

    /**
     * Ties the position timer to the audio state: START and RESUME start it, PAUSE stops it, and
     * other commands change nothing.
     */
    override fun onSetStatusComplete(result: AsyncResult<AudioServer.AudioCommand>?) {
        val command = result?.data
        if (null != command) {
            when (command) {
                AudioServer.AudioCommand.START -> startPlaybackTimer()

                AudioServer.AudioCommand.PAUSE -> pausePlaybackTimer()

                AudioServer.AudioCommand.RESUME -> startPlaybackTimer()

                else -> {
                }
            }
        }
    }

    /**
     * Prepares face engine resources; synchronized, so overlapping calls on this instance run one
     * at a time.
     */
    @Synchronized
    fun initVideoSdk() {
        FaceEngineManager.getInstance().prepareResource(App.INSTANCE.applicationContext)
    }

    /**
     * Starts face model preparation on the AsyncTask pool without waiting, turns off the SDK
     * logger, configures the encoder at the output size, binds the camera, error and
     * encoder-timestamp listeners, and records the size in the model. The final scan only logs the
     * file paths under cacheDir/assets/components.
     */
    private fun initRecorder() {
        AsyncTask.THREAD_POOL_EXECUTOR.execute(FaceModelInitRunnable)
        CoreLogger.setEnabled(false)
        avController?.configureVideo(RecorderConfig.create().setBitRate(5242880).setWidth(outputWidth).setHeight(outputHeight).setFlipMode(302))
        bindCameraListener()
        bindVideoErrorListener()
        bindEncoderTimestamp()
        setOutputSize(outputWidth, outputHeight)
        scanFilterFiles(File(File(App.INSTANCE.applicationContext.cacheDir, "assets"), "components"))
    }

    /**
     * Rebuilds the video drawer at the same size and bit rate and rebinds the three listeners,
     * without repeating the face model preparation or the scan.
     */
    fun resetRecorder() {
        avController?.releaseVideoDrawer()
        avController?.setVideoSize(outputWidth, outputHeight, 5242880)
        bindCameraListener()
        bindVideoErrorListener()
        bindEncoderTimestamp()
    }

    private fun bindVideoErrorListener() {
        avController?.setErrorCallback(object : ErrorCallback {
            override fun onError(code: Int, exception: STVideoException?) {
                Logger.error("onVideoError, error code: " + code, exception)
                callback?.onVideoError(code)
            }
        })
    }

    /**
     * In this listener, a preview-texture failure is recorded in cameraFailed; the other camera
     * failures are ignored.
     */
    private fun bindCameraListener() {
        avController?.setPreviewListener(object : CameraCallback {
            override fun onOpenCameraFailed(e: STCameraException?) {
            }

            override fun onSetPreviewTextureCallback(e: STCameraException?) {
                cameraFailed = true
            }

            override fun onSwitchCameraFailed(e: STCameraException?) {
            }

            override fun onToggleFlashlightFailed(e: STCameraException?) {
            }
        })
    }

    /**
     * Encoder timestamps are the last segment's elapsed, speed-scaled time with offset 0, and each
     * call also caches that value in segmentTime for finishSegment.
     */
    private fun bindEncoderTimestamp() {
        avController?.setEncodeListener(object : EncoderTimestampSource {
            private val startOffset: Long = 0

            override fun getTimestampMillis(): Long {
                segmentTime = getLastSegmentDuration() - startOffset
                return segmentTime
            }
        })
    }

    /**
     * Depth-first walk that recurses into directories and logs the path of each non-directory
     * entry.
     */
    private fun scanFilterFiles(filterDir: File) {
        if (filterDir.isDirectory) {
            val list = filterDir.list()
            for (one in list) {
                scanFilterFiles(File(filterDir.path, one))
            }
        } else {
            Logger.info("FilterFilePath:" + filterDir.path)
        }
    }

    /**
     * Runs initVideoSdk on the io scheduler and reports on the main thread, wrapping throwables
     * that are not Exceptions; release disposes it.
     */
    fun initVideoSdkAsync() {
        initDisposable = Observable.fromCallable {
            initVideoSdk()
        }
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe({
                    callback?.onVideoSdkInitialized()
                }, { throwable ->
                    callback?.onCaptureError(throwable as? Exception ?: Exception(throwable))
                })
    }

    /**
     * Null sizes are stored as 0.
     */
    private fun setOutputSize(width: Int?, height: Int?) {
        captureInfo?.videoInfo?.outputVideoWidth = width ?: 0
        captureInfo?.videoInfo?.outputVideoHeight = height ?: 0
    }

    /**
     * Releases the old audio server and starts one of the given type, tuned to the device's best
     * audio info. It then unmutes, registers the playback listener, loads the vocal, arms both
     * pending flags, registers the reset callback and enables players for the current selection. A
     * missing vocal path throws before the flags are set.
     */
    private fun initAudioServer(type: RecordMode = RecordMode.BGM_RECORD) {
        Logger.info("initAudioServer ---> ")
        avController?.releaseAudio()
        val smSystemAudioInfo = AudioInfoProvider.getBestAudioInfo()
        val controller = avController
        if (controller != null) {
            controller.initAudio(
                    AudioStartParam
                            ()
                            .setServerType(type)
                            .setSampleRate(smSystemAudioInfo.sampleRate)
                            .setBufferSize(smSystemAudioInfo.bufferSize)
                            .setRecorderChannel(2)
                            .setAudioStreamType(smSystemAudioInfo.streamType)
                            .setAudioAdaptationType(smSystemAudioInfo.defaultAdaptationType)
                            .setSampleFormat(2)
                            .setAdjustLatency(RecordDataUtils.getInstance().defaultLatency.toInt())
            )
        }
        avController?.setAudioMuted(false)

        /*
         * Register audio server listeners.
         */
        setupAudioListener()
        /*
         * Prepare audio info.
         */
        prepareVocalAudio()
        pendingStart.set(true)
        pendingAudioStart.set(true)
        avController?.setResetCallback(this)
        updateRecordState()
    }

    private fun setupAudioListener() {
        avController?.setPlaybackListener(this)
    }

    /**
     * The previous timer is disposed first so that restarts do not run two polls. It ticks at once
     * and then every 30 ms on the main thread, refreshing the cached position and reporting
     * progress; errors are dropped.
     */
    private fun startPlaybackTimer() {
        playbackTimer?.dispose()
        playbackTimer = Observable.interval(0L, 30L, TimeUnit.MILLISECONDS)
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe({
                    refreshPlaybackTime()
                    callback?.onProgress(getCurrentPosition())
                }, { })
    }

    private fun pausePlaybackTimer() {
        playbackTimer?.dispose()
    }

    fun toggleCameraFacing() {
        avController?.toggleVideoEnabled()
    }

    fun useBackCamera() {
        // Toggles only when isVideoEnabled reports true, so a second call changes nothing.
        if (avController?.isVideoEnabled() == true) avController?.toggleVideoEnabled()
    }

    /**
     * Runs useBackCamera before resuming video.
     */
    fun resetCamera() {
        useBackCamera()
        avController?.resumeVideo()
    }

    /**
     * Uses the intensity call when the bean supports level adjustment, then remembers the bean for
     * applyFilters and new segments, and its type for pictures.
     */
    fun setFilter(filterBean: RecordFilterBean) {
        this.filterBean = filterBean
        if (filterBean.isSupportAdjustLevel) {
            avController?.applyFilterWithIntensity(filterBean.filterType, filterBean.level, null)
        } else {
            avController?.applyFilter(filterBean.filterType, null)
        }
        filterType = filterBean.filterType
    }

    /**
     * Applies the theme filter, then each sub-filter at its own level, and remembers the bean and
     * its type.
     */
    fun setFaceTheme(filterBean: RecordFilterBean) {
        avController?.applyFilter(filterBean.filterType, null)
        val subFilterList = filterBean.subFilterList
        if (subFilterList != null && !subFilterList.isNullOrEmpty()) {
            for (subFilter in subFilterList) {
                Logger.info("faceLift:" + GsonUtils.get().toJson(subFilter))
                avController?.applyFilterWithIntensity(subFilter.filterType, subFilter.level, null)
            }
        }

        faceThemeType = filterBean.filterType
        faceThemeBean = filterBean
    }

    /**
     * propsId is stored when reset is true, whether or not applying succeeded; the result is false
     * without a controller.
     */
    fun switchProps(propId: Long, propsPath: String?, reset: Boolean): Boolean {
        val isOk = avController?.applyFilterFile(1, propsPath) ?: false
        Logger.info("switchProps:::" + propId + "<---->" + isOk)
        if (reset) {
            this.propsId = propId
        }
        return isOk
    }

    fun getPropsId(): Long {
        return propsId
    }

    /**
     * After a 200 ms delay, the segment paths go to ProcessFileListFunction, which reports success
     * when the list is non-empty and the output file exists. On success the hash is recorded, so a
     * repeat call with the same segments reports the path at once, and type 1 is set on the model
     * only when a callback is present. Otherwise onConcatFailed is called.
     */
    private fun concatVideos(captureInfo: CaptureInfo) {
        Log.e(logTag, "concatVideos: " + captureInfo)
        val videoPath = captureInfo.videoInfo.originVideoOutputFilePath
                ?: throw SMVideoException(100007, "video outpu path null")
        val hashCode = captureInfo.videoHashCode
        // The same set of segments was already concatenated.
        if (lastVideoHash == hashCode) {
            val currentCallback = callback
            if (currentCallback != null) {
                Log.e(logTag, "onStopVideoCaptureSuccess: " + videoPath)
                currentCallback.onStopVideoCaptureSuccess(videoPath)
            }
            return
        }
        val videoPathSrcList = captureInfo.videoPaths
        val newFilePath = videoPath
        val directoryPath = captureInfo.filesDir
        // ProcessListCallable hands on the path list, or an empty list for null.
        concatDisposable = Observable.fromCallable(ProcessListCallable(directoryPath, videoPathSrcList))
                .delay(200L, TimeUnit.MILLISECONDS)
                .subscribeOn(Schedulers.io())
                .observeOn(Schedulers.io())
                .map(ProcessFileListFunction(newFilePath))
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe({ completed ->
                    if (completed) {
                        lastVideoHash = hashCode
                        val currentCallback = callback
                        if (currentCallback != null) {
                            captureInfo.type = 1
                            Log.e(logTag, "onStopVideoCaptureSuccess: " + newFilePath)
                            currentCallback.onStopVideoCaptureSuccess(newFilePath)
                        }
                    } else {
                        callback?.onConcatFailed(SMVideoException(100008, "concat video failed"))
                    }
                }, { throwable ->
                    callback?.onConcatFailed(SMVideoException(100008, "concat video failed", throwable))
                })
    }

    /**
     * Blocks the calling thread for up to 2000 ms while the controller and the player, counting
     * only those that exist, each signal onReady after being told to clear. Render callbacks are
     * removed afterwards, whether the wait finished, timed out or was interrupted.
     */
    fun clearSurface(holder: SurfaceHolder) {
        var count = 0
        if (avController != null) {
            count++
        }
        if (dittoPlayer != null) {
            count++
        }
        if (count > 0) {
            val currentTime = System.currentTimeMillis()
            val latch = CountDownLatch(count)
            avController?.setRenderCallback(DestroyListener(latch))
            dittoPlayer?.setRenderCallback(DittoPlayDestroyListener(latch))
            avController?.startVideo()
            dittoPlayer?.clearSurface()
            try {
                latch.await(2000L, TimeUnit.MILLISECONDS)
            } catch (e: InterruptedException) {
                Logger.error("clearSurface timeout", e)
            } finally {
                Logger.info("clear cost time: " + (System.currentTimeMillis() - currentTime))
                avController?.setRenderCallback(null)
                dittoPlayer?.setRenderCallback(null)
            }
        }
    }

    /**
     * Pushes the stored speed to the controller without changing the video player's speed.
     */
    fun setRecordingEnabled() {
        avController?.setPlaybackSpeed(recordSpeed)
    }

    /**
     * The same resource preparation as initVideoSdk, but without the instance lock; initRecorder
     * runs it on the AsyncTask pool.
     */
    private object FaceModelInitRunnable : Runnable {
        override fun run() {
            FaceEngineManager.getInstance().prepareResource(App.INSTANCE.applicationContext)
        }
    }

    /**
     * Counts down the shared clearSurface latch when the player reports ready; frames are ignored.
     */
    private class DittoPlayDestroyListener(private val latch: CountDownLatch) : RenderCallback {

        override fun onFrame(surface: Any?, width: Int, height: Int) {
        }

        override fun onReady() {
            latch.countDown()
        }
    }

    /**
     * Controller-side counterpart of DittoPlayDestroyListener, sharing the same latch.
     */
    private class DestroyListener(private val latch: CountDownLatch) : RenderCallback {

        override fun onFrame(surface: Any?, width: Int, height: Int) {
        }

        override fun onReady() {
            latch.countDown()
        }
    }

    /**
     * Reports the requested origin path on success, not the data returned by the overlay load.
     */
    private class PictureResultCallback(
            private val originPath: String?,
            private val controller: CaptureController
    ) : ResultCallback {

        override fun onResult(success: Boolean, data: String?) {
            controller.getCallback()?.onPictureCaptured(if (success) originPath else null)
        }
    }

    private class ProcessListCallable(
            private val directoryPath: String?,
            private val videoPaths: List<String>?
    ) : Callable<List<String>> {

        override fun call(): List<String> {
            return videoPaths.orEmpty()
        }
    }

    /**
     * Success means a non-empty path list and an existing file at outputPath.
     */
    private class ProcessFileListFunction(private val outputPath: String) : Function<List<String>, Boolean> {

        override fun apply(paths: List<String>): Boolean {
            return paths.isNotEmpty() && File(outputPath).exists()
        }
    }

    companion object
}
