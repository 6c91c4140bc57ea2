/*
 * Coordinates preview playback of a recorded song: it drives a PreviewAudioController for the
 * audio and, for video recordings, a VideoPreview, and reports readiness, position, completion and
 * errors to a PreviewListener. prepare chooses the path. Video records build a VideoPreview with
 * this object as its listener, while audio-only records call onVideoSizeChanged directly, using
 * the vocal span as the duration. onVideoSizeChanged builds the audio controller, starts it and
 * reports readiness. Lifecycle callbacks then dispatch audio commands, call the matching video
 * methods and start or dispose a 30 ms position timer, while the effect, volume and latency
 * setters write through to RecordDataUtils and the current audio controller.
 */
package com.lorrenia.recorder.recorderlib.preview.playback

import android.view.Surface
import android.view.SurfaceHolder
import com.tencent.bugly.crashreport.CrashReport
import com.lorrenia.framework.utils.Logger
import com.lorrenia.recorderinterfacelib.model.SongRecordInfo
import com.lorrenia.quasato.audio.effect.AudioEffectType
import com.lorrenia.quasato.audio.exception.SMAudioException
import com.lorrenia.quasato.audio.parms.effect.AECustomParam
import com.lorrenia.quasato.audio.parms.effect.AEParam
import com.lorrenia.quasato.audio.parms.effect.EqCustomParam
import com.lorrenia.quasato.audio.server.AudioServer.AudioCommand
import com.lorrenia.quasato.common.SMMediaException
import com.lorrenia.quasato.general.recorder.effect.RecordDataUtils
import io.reactivex.Observable
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.CompositeDisposable
import java.util.concurrent.Semaphore
import java.util.concurrent.TimeUnit
import java.util.concurrent.atomic.AtomicBoolean

class SongPreviewPlayer : PreviewAudioController.PreviewListener, VideoPreview.PlaybackListener {

    /**
     * Set by prepare and read by every check that chooses between video and audio-only handling.
     */
    private var recordInfo: SongRecordInfo? = null
    private var audioController: PreviewAudioController? = null
    private var videoController: VideoPreview? = null
    private var listener: PreviewListener? = null
    private var progressDisposable: CompositeDisposable? = null
    /**
     * Nothing in this class reassigns it, so onVideoSizeChanged starts the audio controller each
     * time it runs.
     */
    private var autoStart: Boolean = true
    /**
     * Becomes true once onVideoSizeChanged runs; onResume does nothing until then.
     */
    private var playReady: Boolean = false
    /**
     * Is -1 for an audio-only record without vocal info, which makes onProgress skip seeking
     * because it requires a duration above 0.
     */
    private var duration: Long = 0L
    private val seeking = AtomicBoolean(false)
    /**
     * Recreated for each video seek in onProgress and released by onPositionChanged.
     */
    private var seekSemaphore: Semaphore? = null
    /**
     * Created on the first EQ_CUSTOM request and then reused, so band values persist between
     * calls.
     */
    private var eqParam: EqCustomParam? = null
    private val customEffectParam: AECustomParam by lazy {
        AECustomParam()
    }
    private val defaultEffectParam: AEParam by lazy {
        AEParam()
    }

    fun setListener(listener: PreviewListener?) {
        this.listener = listener
    }

    fun getListener(): PreviewListener? {
        return listener
    }

    fun getRecordInfo(): SongRecordInfo? {
        return recordInfo
    }

    @Throws(SMMediaException::class)
    fun prepare(info: SongRecordInfo) {
        recordInfo = info
        Logger.log("Preview isVideoRecordType: ${recordInfo?.isVideoRecordType()}")
        if (recordInfo?.isVideoRecordType() == true) {
            setupVideoController()
        } else {
            val vocalInfo = recordInfo?.audioInfo?.audioVocal
            // Example: a vocal running from 1000 to 4000 gives 3000; width and height are passed
            // as 1 because there is no video frame.
            val duration = if (vocalInfo != null) vocalInfo.endTime - vocalInfo.startTime else -1L
            onVideoSizeChanged(duration, 1, 1)
        }
    }

    @Throws(SMMediaException::class)
    fun setVideoPath(videoPath: String) {
        if (videoPath.isEmpty()) {
            throw SMMediaException(100007, "video path must not be null or empty!!!")
        }
        videoController?.setPath(videoPath)
    }

    fun setAdaptationType(value: Int) {
        // Type 0, which is also used when there is no audio info, additionally stores the value as
        // the control latency adjustment before the per-type store.
        val type = recordInfo?.audioInfo?.audioAdaptationType ?: 0
        if (type == 0) {
            RecordDataUtils.getInstance().setControlLatencyAdjust(value)
        }
        RecordDataUtils.getInstance().setLatencyByUserAdjustWithType(type, value)
        audioController?.applyLatency(value)
    }

    fun setAudioPitch(pitch: Int) {
        audioController?.setAudioPitch(pitch)
    }

    fun setEqParams(audioEffect: AudioEffectType, params: FloatArray) {
        // Only EQ_CUSTOM yields an EqCustomParam whose band values get replaced; any other type
        // sends the shared default AEParam unchanged.
        val effectParam = getEffectParam(audioEffect) ?: return
        if (effectParam is EqCustomParam) {
            effectParam.params = params
        }
        audioController?.setEffect(audioEffect, effectParam)
    }

    private fun getEffectParam(audioEffect: AudioEffectType): AEParam {
        val effectParam: AEParam
        if (audioEffect == AudioEffectType.EQ_CUSTOM) {
            if (eqParam == null) {
                eqParam = EqCustomParam()
            }
            effectParam = eqParam!!
        } else {
            effectParam = defaultEffectParam
        }
        return effectParam
    }

    fun setReverb(audioEffect: AudioEffectType?, reverbWet: Float?, roomSize: Float?) {
        if (audioEffect == null) return
        // For CUSTOM the shared parameter object is first reloaded from RecordDataUtils, so
        // non-null arguments override the stored values only until the next reload, and null
        // arguments keep the reloaded values.
        val aeParam = resolveEffectParam(audioEffect)
        if (aeParam is AECustomParam) {
            reverbWet?.let {
                aeParam.reverbWet = it
            }
            roomSize?.let {
                aeParam.roomSize = it
            }
        }
        applyEffectParam(audioEffect, aeParam)
    }

    fun applyEffect(audioEffect: AudioEffectType?) {
        if (audioEffect == null) return
        applyEffectParam(audioEffect, resolveEffectParam(audioEffect))
    }

    private fun resolveEffectParam(audioEffect: AudioEffectType): AEParam {
        val effectParam: AECustomParam
        if (audioEffect == AudioEffectType.CUSTOM) {
            effectParam = customEffectParam
            // Stored values are divided by 100, so a stored 35 becomes 0.35.
            effectParam.reverbWet = RecordDataUtils.getInstance().getCustomEffectParamOfReverb() / 100.0f
            customEffectParam.roomSize = RecordDataUtils.getInstance().getCustomEffectParamOfRoomsize() / 100.0f
            return customEffectParam
        } else {
            return defaultEffectParam
        }
    }

    fun applyEffectParam(audioEffect: AudioEffectType, effectParam: AEParam) {
        audioController?.setVocalEffect(audioEffect, effectParam)
    }

    fun setTrackVolume(track: Int, volume: Int) {
        // The preview volume is stored before the engine call, so it is kept even if the engine
        // throws.
        RecordDataUtils.getInstance().setControlVolumePreviewPrefix(track, volume)
        try {
            // Track 1 pairs the player volume with audioBGM, 2 pairs the recorder volume with
            // audioVocal, and 3 pairs the audio volume with audioGuide; any other number only
            // reaches RecordDataUtils.
            when (track) {
                1 -> {
                    audioController?.audioEngine?.setPlayerVolume(volume)
                    recordInfo?.audioInfo?.audioBGM?.setVolume(volume)
                }
                2 -> {
                    audioController?.audioEngine?.setRecorderVolume(volume)
                    recordInfo?.audioInfo?.audioVocal?.setVolume(volume)
                }
                3 -> {
                    audioController?.audioEngine?.setAudioVolume(volume)
                    recordInfo?.audioInfo?.audioGuide?.setVolume(volume)
                }
            }
        } catch (e: SMAudioException) {
            e.printStackTrace()
        }
    }

    fun stopVideo() {
        // Delegates to setScaleMode rather than to a stop call on the video preview.
        videoController?.setScaleMode()
    }

    fun stopAudio() {
        audioController?.stop()
    }

    fun pauseAudio() {
        audioController?.pause()
    }

    fun resumeAudio() {
        audioController?.resume()
    }

    fun finishAudio() {
        audioController?.stop()
    }

    @Throws(SMAudioException::class)
    private fun setupAudioController() {
        // Releases any previous controller first, so a repeated setup does not leave the old one
        // unreleased.
        audioController?.release()
        audioController = PreviewAudioController(recordInfo)
        audioController?.prepare()
        // The listener is assigned after prepare, so any callback raised during prepare would not
        // reach this object.
        audioController?.listener = this
    }

    @Throws(SMMediaException::class)
    private fun setupVideoController() {
        videoController = VideoPreview()
        videoController?.setListener(this)
        // The path is set only when originVideoOutputPath exists; an empty path makes setVideoPath
        // throw SMMediaException, which propagates out of prepare.
        recordInfo?.videoInfo?.originVideoOutputPath?.also {
            setVideoPath(it)
        }
    }

    /**
     * Dispatch errors are printed and swallowed so the lifecycle callbacks carry on.
     */
    private fun dispatchCommand(command: AudioCommand) {
        try {
            audioController?.dispatchAction(command)
        } catch (e: SMAudioException) {
            e.printStackTrace()
        }
    }

    /**
     * Emits at once and then every 30 ms on the main thread, reporting getCurrentPosition; the
     * last lambda runs on subscribe, creating the CompositeDisposable if needed and adding this
     * subscription to it.
     */
    private fun startProgressTimer() {
        Observable.interval(0, 30, TimeUnit.MILLISECONDS)
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(
                        {
                            val position = getCurrentPosition()
                            getListener()?.onPosition(position)
                        },
                        {
                            // no impl
                        }, {
                    // no impl
                }, {
                    if (progressDisposable == null) {
                        progressDisposable = CompositeDisposable()
                    }
                    progressDisposable?.add(it)
                })
    }

    private fun disposeProgressTimer() {
        // The check returns early both when there is no disposable (null) and when it is already
        // disposed (true).
        if (progressDisposable?.isDisposed != false) {
            return
        }
        progressDisposable?.dispose()
        progressDisposable = null
    }

    // region Audio

    fun release() {
        finishAudio()
        audioController?.release()
        videoController?.releasePlayer()
    }

    fun getCurrentPosition(): Long {
        // Returns -1 when the controller, its engine or the engine object is missing.
        return audioController?.audioEngine?.engine?.currentPosition ?: -1
    }

    fun isPlaying(): Boolean {
        // Reports the controller's isSuspended flag, or false without a controller.
        return audioController?.isSuspended ?: false
    }


    // endregion

    // region Video

    fun setVideoSurface(surface: Surface, width: Int, height: Int) {
        videoController?.setSurface(surface, width, height)
    }

    fun setVideoSurfaceHolder(surfaceHolder: SurfaceHolder) {
        videoController?.setDisplay(surfaceHolder)
    }

    fun setVideoSize(width: Int, height: Int) {
        videoController?.onSurfaceSizeChanged(width, height)
    }

    fun startVideoPlayback() {
        videoController?.start()
    }

    // endregion

    override fun onStart() {
        dispatchCommand(AudioCommand.START)
        Logger.log("realStart----》videoServer?.start()")
        videoController?.start()
        startProgressTimer()
    }

    override fun onResume() {
        if (playReady) {
            if (recordInfo?.isVideoRecordType() == true) {
                // For video records the audio engine is first seeked to the video position (0
                // without a video controller); RESUME sits in the same try block, so a failed seek
                // also skips the resume.
                val vp = videoController?.currentPosition ?: 0L
                try {
                    audioController?.audioEngine?.seekTo(vp, 0L)
                    dispatchCommand(AudioCommand.RESUME)
                } catch (e: SMAudioException) {
                    Logger.error("realResume seek error", e)
                }
                videoController?.pause()
            } else {
                dispatchCommand(AudioCommand.RESUME)
            }
            // Readiness is reported again with the stored duration, and the size falls back to 1
            // by 1.
            listener?.onPlayReady(duration, videoController?.videoWidth ?: 1, videoController?.videoHeight ?: 1)
            startProgressTimer()
        }
    }

    override fun onPause() {
        dispatchCommand(AudioCommand.PAUSE)
        videoController?.resume()
        disposeProgressTimer()
    }

    override fun onStop() {
        dispatchCommand(AudioCommand.STOP)
        videoController?.stop()
        disposeProgressTimer()
    }

    // region Seek

    fun seekTo(progress: Long) {
        // Sets the audio loop range to start at progress, with 0 as the second argument.
        seeking.set(true)
        audioController?.setLoopRange(progress, 0)
    }

    override fun onProgress(progress: Long, total: Long, fromUser: Boolean) {
        // A user-driven change pauses the audio first and is resumed through resumeAfterSeek once
        // the seek is done.
        if (fromUser) {
            dispatchCommand(AudioCommand.PAUSE)
            videoController?.resume()
        }
        // Seeking is skipped for a negative progress or an unknown duration; for example, an
        // audio-only record without vocal info has duration -1.
        if (progress >= 0 && duration > 0) {
            if (recordInfo?.isVideoRecordType() == true) {
                videoController?.seekTo(progress)
                // A fresh one-permit semaphore is acquired at once, so acquire returns without
                // waiting; onPositionChanged releases that permit.
                seekSemaphore = Semaphore(1)
                try {
                    seekSemaphore?.acquire()
                } catch (e: InterruptedException) {
                    Logger.error("seekSemaphore Interrupted!!!", e)
                }
            }
            try {
                // The audio engine is seeked after the video, with 0 as the second argument.
                audioController?.audioEngine?.seekTo(progress, 0L)
            } catch (e: SMAudioException) {
                Logger.error("realSeekTo sync seek error", e)
            }

        }
        if (fromUser) {
            resumeAfterSeek()
        }
    }

    private fun resumeAfterSeek() {
        // Clears the seeking flag, resumes the audio and then calls pause on the video controller.
        seeking.set(false)
        dispatchCommand(AudioCommand.RESUME)
        videoController?.pause()
    }

    override fun onPositionChanged(position: Long) {
        // Releases the permit of the latest seek semaphore, if one exists.
        seekSemaphore?.also {
            it.release()
        }
    }

    // endregion

    override fun onFinish() {
        // Rewinds the loop range to 0 before reporting completion.
        seekTo(0)
        listener?.onPlayCompleted()
    }

    override fun onVideoSizeChanged(duration: Long, width: Int, height: Int) {
        // Set before the audio setup, so it stays true even if that setup fails.
        playReady = true
        this.duration = duration

        try {
            setupAudioController()
        } catch (e: SMAudioException) {
            // On failure the listener gets onError and the method returns before start or
            // onPlayReady.
            CrashReport.postCatchedException(e) // bugly会将这个throwable上报
            listener?.onError(e)
            return
        }
        if (autoStart) {
            Logger.log("onPlayReady!!!")
            audioController?.start()
        }
        listener?.onPlayReady(duration, width, height)
    }

    /**
     * Callbacks to the owner: a position on every timer tick, readiness with the duration and
     * video size, audio setup failures, and completion of playback.
     */
    interface PreviewListener {
        fun onPosition(position: Long)
        fun onPlayReady(duration: Long, width: Int, height: Int)
        fun onError(error: SMAudioException)
        fun onPlayCompleted()
    }
}
