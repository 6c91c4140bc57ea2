/*
 * Runs one take of a song. setMediaBean fetches the song's description through RecorderHttpClient
 * on an io thread, hands it to a RecordResourceDownloader on the main thread, and, once the files
 * are down, applies it to the SongRecordController and prepares the audio params. Only then do the
 * start, pause, resume and stop calls act, each checked against the shared state field, while
 * recordedEnd and segments keep how far the take has come. The controller's callbacks come back
 * through RecordCallback and are passed on to the page, with flash and count-down kept here.
 */
package com.lorrenia.recorder.recorderlib.record.song.presenter

import android.content.Context
import android.os.Handler
import android.os.Looper
import android.view.Surface
import com.quasato.app.model.GetUserSongResponse
import com.lorrenia.framework.App
import com.lorrenia.framework.utils.Logger
import com.lorrenia.quasato.audio.effect.AudioEffectType
import com.lorrenia.quasato.audio.exception.SMAudioException
import com.lorrenia.quasato.general.bean.SMMediaBean
import com.lorrenia.quasato.general.recorder.RecordResourceDownloader
import com.lorrenia.quasato.general.recorder.performance.LyricInfo
import com.lorrenia.quasato.video.model.RecordFilterBean
import com.lorrenia.recorder.recorderlib.RecordState
import com.lorrenia.recorder.recorderlib.network.RecorderHttpClient
import com.lorrenia.recorder.recorderlib.record.RecordController
import com.lorrenia.recorder.recorderlib.record.controller.SongRecordController
import com.lorrenia.recorder.recorderlib.record.fragment.SongRecordFragment
import com.lorrenia.recorderinterfacelib.model.SongRecordInfo
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.schedulers.Schedulers

/**
 * The song record page's presenter: the take's state (INIT, DOWNLOADING the song's resources,
 * READY, RECORDING, PAUSE, FINISH), the song's resources, and the recording itself, which it hands
 * to [SongRecordController] (and through it to the audio/video controller that the host gives).
 * The record page ([SongRecordFragment]) hears of progress, scores and errors.
 */
class RecordPresenter : RecordController(), SongRecordController.RecordCallback {

    /**
     * All audio and video work goes through this one controller; init registers this presenter as
     * its listener, so its callbacks come back to the overrides at the end of the class.
     */
    private val songController = SongRecordController()
    /**
     * Download callbacks are posted through it, so the controller and the page are only touched on
     * the main thread, whatever thread the downloader reports on.
     */
    private val mainHandler = Handler(Looper.getMainLooper())
    private var recordListener: SongRecordFragment? = null
    /**
     * Gates every take method: setMediaBean moves it to DOWNLOADING, prepareRecord to READY (or
     * onResourcesFailed back to INIT), start and resume to RECORDING, pause to PAUSE, stop to
     * FINISH, and resetRecord back to READY. Calls made in any other state are ignored.
     */
    private var state = RecordState.INIT
    /**
     * The download in flight, if any; setMediaBean, releaseRecorder and dispose cancel it.
     */
    private var downloader: RecordResourceDownloader? = null

    /** Where the take stopped last (ms of the song), the point that a resumed take goes on from. */
    private var recordedEnd = 0L
    /**
     * Counts starts and resumes since the last clearSegments. Start, pause, resume gives 2. Any
     * value above 0 locks the mode switch and marks the take as started.
     */
    private var segments = 0
    private var elapsedMillis = 0L
    /**
     * In seconds; 0 turns the count-down off.
     */
    private var countDownTime = DEFAULT_COUNT_DOWN
    private var ratioMode = 0
    private var flashOn = false
    /**
     * 1 is the front camera (see isFrontCamera). switchCamera flips it between 1 and 0.
     */
    private var cameraId = 1
    /**
     * True between startPlayback and stopPlayback, so isPlaying reports playback outside a
     * recording.
     */
    private var playingBack = false

    /**
     * Whether the guide vocal plays along (it is silent otherwise).
     */
    var isLooping: Boolean = false
        set(value) {
            field = value
            // Applied to the controller at once, as 50 or 0.
            songController.setVolume(3, if (value) GUIDE_VOLUME else 0)
        }

    init {
        // The record info is set up before anything reads recordInfo. Its nested parts can still
        // be null, hence the ?. chains below.
        songController.setupRecordInfo(SongRecordInfo())
        songController.listener = this
    }

    override val recordInfo: SongRecordInfo?
        get() = songController.recordInfo

    override val recorder: RecordState
        get() = state

    /** How far the take has come: where it stopped last, or, while it runs, where it is now. */
    override val endTimeMs: Long
        get() = if (state == RecordState.RECORDING) getPositionMillis() else recordedEnd

    //------------------------------------------------
    // the song and its resources
    //------------------------------------------------

    /**
     * A new song: its record info is filled in, then its resources (accompaniment, guide, lyric,
     * notes) are fetched; the page hears when the take can start (onFinish2) or that it can't.
     */
    override fun setMediaBean(mediaBean: SMMediaBean?) {
        if (mediaBean == null) {
            return
        }
        // Without this, an older song's download could still finish and apply its response over
        // the new song.
        downloader?.cancel()
        songController.updateMediaInfo(mediaBean)
        // The take can't start until prepareRecord moves the state on to READY.
        state = RecordState.DOWNLOADING
        // The subscription is kept with addDisposable, so dispose() can stop it. A null
        // startRecordingsId is sent as "".
        addDisposable(RecorderHttpClient.getInstance()
                .getSongs(mediaBean.getSongId(), 1, mediaBean.media_type, mediaBean.startRecordingsId ?: "", 1)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe({ downloadResources(it) }, { onResourcesFailed(it.message) }))
    }

    /**
     * A fresh downloader is made for each response. Success and error decide the outcome, cancel
     * returns to INIT, and the other events are ignored.
     */
    private fun downloadResources(response: GetUserSongResponse) {
        downloader = RecordResourceDownloader(App.INSTANCE, object : RecordResourceDownloader.DownloadListener {
            override fun onDownloadStart() {}

            override fun onDownloadProgress(curForDownload: Long, totalForDownload: Long) {}

            override fun onDownloadCancel() {
                state = RecordState.INIT
            }

            override fun onDownloadPause() {}

            override fun onDownloadSuccess() {
                // The song's files are there now: its paths, lyric and notes are read from them.
                mainHandler.post {
                    // The response is applied before prepareRecord, so the record info holds the
                    // downloaded song when the audio params are made.
                    songController.applyResponse(response)
                    prepareRecord()
                }
            }

            override fun onDownloadError(msg: String?) {
                mainHandler.post { onResourcesFailed(msg) }
            }
        })
        // The field is set before the download starts, so the cancel() calls elsewhere reach this
        // download.
        downloader?.download(response)
    }

    private fun prepareRecord() {
        // An SMAudioException takes the same path as a network or download failure. READY is only
        // reached when the params are made.
        try {
            songController.prepareRecordAudioParams()
        } catch (e: SMAudioException) {
            onResourcesFailed(e.message)
            return
        }
        state = RecordState.READY
        recordListener?.onFinish2()
    }

    private fun onResourcesFailed(message: String?) {
        Logger.error("song resources: $message")
        state = RecordState.INIT
        // Every resource failure reaches the page as code -1. The message may be null.
        recordListener?.onRecordError(-1, message)
    }

    /**
     * Where the page was opened from; it goes into the recording's log parameters.
     */
    fun resumeRecordingFrom(captureSource: String?) {
        songController.setLogRecordParams(captureSource)
    }

    override fun setRecordListener(listener: SongRecordFragment) {
        recordListener = listener
    }

    override fun setRecordController(controller: com.lorrenia.quasato.controller.RecordController) {
        songController.attachRecordController(controller)
    }

    /**
     * The guide vocal is there to sing along with.
     */
    override fun initRecorder(context: Context?): Boolean =
            context != null && !recordInfo?.audioInfo?.audioGuide?.path.isNullOrEmpty()

    /**
     * The lyric is kept in memory, so it is at hand at once: nothing is left loading (false).
     */
    override fun loadLyric(lyricInfo: LyricInfo?): Boolean {
        // A null lyric keeps the one already held. The result is always false.
        if (lyricInfo != null) {
            recordInfo?.lyricInfo?.info = lyricInfo
        }
        return false
    }

    /**
     * The index of the sentence at the current position, or 0 when no lyric is loaded.
     */
    override fun getCurrentLyric(): Int =
            recordInfo?.lyricInfo?.info?.sentenceAt(getPositionMillis()) ?: 0

    //------------------------------------------------
    // the take
    //------------------------------------------------

    override fun startRecording() {
        // Only READY (first start) or PAUSE can start. A finished take needs resetRecord first.
        if (state != RecordState.READY && state != RecordState.PAUSE) {
            return
        }
        songController.finishRecording()
        // Each start adds a segment, just as resumeRecording does.
        segments++
        state = RecordState.RECORDING
        // The page hears that recording is on, along with the current flash setting.
        recordListener?.onRecordStateChanged(true, flashOn)
    }

    override fun pauseRecording() {
        if (state != RecordState.RECORDING) {
            return
        }
        songController.pauseRecording()
        // Taken after the controller pauses, so endTimeMs stays at the stop point while paused. A
        // pause at 42300 ms reads 42300 until the take resumes.
        recordedEnd = getPositionMillis()
        state = RecordState.PAUSE
    }

    override fun resumeRecording() {
        if (state != RecordState.PAUSE) {
            return
        }
        // recordedEnd is left alone; once RECORDING, endTimeMs reads the live position instead.
        songController.resumeRecording()
        segments++
        state = RecordState.RECORDING
        recordListener?.onRecordStateChanged(true, flashOn)
    }

    override fun stopRecording() {
        // Works from RECORDING or PAUSE. FINISH then blocks start and resume until resetRecord.
        if (state != RecordState.RECORDING && state != RecordState.PAUSE) {
            return
        }
        songController.stopRecording()
        recordedEnd = getPositionMillis()
        state = RecordState.FINISH
    }

    override fun finishRecording() {
        // stopRecording does nothing if no take is running, but the controller is released in
        // every case.
        stopRecording()
        songController.release()
    }

    /**
     * The take starts again from the beginning of the song.
     */
    fun resetRecord() {
        // A running take is paused before the range returns to the song's start and the counters
        // are cleared.
        if (state == RecordState.RECORDING) {
            songController.pauseRecording()
        }
        songController.setPlaybackRange(0, 0)
        clearSegments()
        // With no song ready (INIT or DOWNLOADING), the state stays as it is, so a reset can't
        // mark a take ready before its resources exist. FINISH, PAUSE and RECORDING become READY.
        if (state != RecordState.INIT && state != RecordState.DOWNLOADING) {
            state = RecordState.READY
        }
    }

    fun cancelRecord() {
        resetRecord()
    }

    override fun isRecording(): Boolean = state == RecordState.RECORDING

    override fun isPaused(): Boolean = state == RecordState.PAUSE

    override fun isPlaying(): Boolean = state == RecordState.RECORDING || playingBack

    /**
     * Stays true after a finish while segments is above 0.
     */
    fun isRecordStarted(): Boolean = state == RecordState.RECORDING || state == RecordState.PAUSE || segments > 0

    fun hasRecordProgress(): Boolean = recordedEnd > 0 || segments > 0

    /**
     * A negative controller position is reported as 0: -20 gives 0.
     */
    override fun getPositionMillis(): Long = songController.getPlaybackPosition().coerceAtLeast(0L)

    /**
     * The length of the part of the song that is sung (the hook, or the whole song).
     */
    override fun getDurationMs(): Long {
        // BGM end minus start: 30000 to 90000 gives 60000. A missing BGM, or an end before its
        // start, gives 0.
        val bgm = recordInfo?.audioInfo?.audioBGM ?: return 0L
        return (bgm.endTime - bgm.startTime).coerceAtLeast(0L)
    }

    override fun getStartTimeMs(): Long = getDurationMs()

    /**
     * The value follows RecordState's declaration order.
     */
    override fun getStatus(): Int = state.ordinal

    override fun releaseRecorder() {
        // The state is left as it is. Only the download and the controller are stopped.
        downloader?.cancel()
        songController.release()
    }

    override fun resetRecorder() {
        songController.resetAudio()
    }

    override fun setSeekBase(startMillis: Long) {
        songController.setPlaybackRange(startMillis, 0)
    }

    override fun startSegment(oldDurationMillis: Long, audioFilePath: String) {
        // recordedEnd and the vocal path are set even when startRecording then ignores the call
        // because the state is not READY or PAUSE.
        recordedEnd = oldDurationMillis
        recordInfo?.audioInfo?.audioVocal?.path = audioFilePath
        startRecording()
    }

    override fun setPlayAudioWithVideo(play: Boolean) {
        // true unmutes, false mutes.
        songController.setAudioMuted(!play)
    }

    fun setElapsedTime(elapsedMillis: Long) {
        this.elapsedMillis = elapsedMillis
    }

    /**
     * Solo and duet can't swap once the take has begun.
     */
    fun isModeSwitchLocked(): Boolean = segments > 0

    /**
     * An audio take shows the song's cover behind the lyric.
     */
    fun shouldShowCover(): Boolean = recordInfo?.isAudioRecordType == true

    fun isVideoMode(): Boolean = recordInfo?.isVideoRecordType == true

    /**
     * false only for a chorus join; with no record info, the answer is true.
     */
    fun canSwitchToVideo(): Boolean = recordInfo?.isChorusJoin != true

    /**
     * Solo and duet invite swap places.
     */
    fun switchRecordMode() {
        songController.switchRecordType()
    }

    fun selectPlayer(player: Int) {
        recordInfo?.chorusInfo?.playRole = player
    }

    fun selectProps(propsId: Int, propsPath: String) {
        // The prop id goes to the controller as a Long, together with its path.
        songController.switchProps(propsId.toLong(), propsPath)
    }

    fun setScore(score: Int) {
        recordInfo?.scoreModel?.score = score
    }

    fun getScoreMaxProgress(): Int = recordInfo?.scoreModel?.maxScore ?: 0

    fun setMusicPath(path: String?) {
        recordInfo?.audioInfo?.audioBGM?.path = path
    }

    fun clearRecordCache() {
        songController.deleteFilesDir()
    }

    fun onRecordPermissionConfirmed() {
        startPreview()
    }

    //------------------------------------------------
    // audio
    //------------------------------------------------

    override fun setAudioListener(audioListener: AudioEffectType) {
        songController.applyAudioEffect(audioListener)
    }

    override fun setAudioMute(mute: Boolean) {
        songController.setAudioMuted(mute)
    }

    override fun setPitch(pitch: Int) {
        songController.setPitchShift(pitch)
    }

    override fun setVolume(volume: Int) {
        // Index 2 of the same controller call that isLooping uses with index 3.
        songController.setVolume(2, volume)
    }

    /**
     * The count-down before the take, in seconds.
     */
    override fun setSpeed(speed: Int) {
        setCountDown(speed)
    }

    override fun enableEffects() {
        songController.applyAudioEffect(null)
    }

    override fun disableEffects() {
        songController.applyAudioEffect(AudioEffectType.NONE)
    }

    override fun muteAudio() {
        songController.setAudioMuted(true)
    }

    override fun unmuteAudio() {
        songController.setAudioMuted(false)
    }

    fun setCountDown(seconds: Int) {
        countDownTime = seconds
    }

    fun getCountDownTime(): Int = countDownTime

    fun isCountDownEnabled(): Boolean = countDownTime > 0

    /**
     * Off, 3 s, 6 s, off ...; the page shows the new setting.
     */
    fun switchCountDown() {
        // Any value other than 0 or 3, such as 6 or a 5 set through setCountDown, wraps to 0. The
        // page is then given the new seconds through onVolumeChanged.
        countDownTime = when (countDownTime) {
            0 -> 3
            3 -> 6
            else -> 0
        }
        recordListener?.onVolumeChanged(countDownTime)
    }

    //------------------------------------------------
    // playback of the take
    //------------------------------------------------

    override fun startPlayback() {
        // Playback unmutes the audio. stopPlayback only clears the flag.
        playingBack = true
        songController.setAudioMuted(false)
    }

    override fun stopPlayback() {
        playingBack = false
    }

    /**
     * Puts the song at [to]; [offset] ms of it play before the take goes on.
     */
    override fun seek(to: Long, offset: Long) {
        songController.setPlaybackRange(to, offset)
    }

    /**
     * The take goes on from where the song was put.
     */
    override fun rewind() {
        // Goes on from PAUSE, or begins from READY. Any other state does nothing.
        if (state == RecordState.PAUSE) {
            resumeRecording()
        } else if (state == RecordState.READY) {
            startRecording()
        }
    }

    override fun fastForward() {
        // Puts the song back at the last stop point, so a take paused at 42300 ms goes on from
        // 42300.
        songController.setPlaybackRange(recordedEnd, 0)
    }

    //------------------------------------------------
    // segments
    //------------------------------------------------

    override fun clearSegments() {
        // Both counters return to 0, so hasSegments, hasRecordProgress and isModeSwitchLocked all
        // read false.
        segments = 0
        recordedEnd = 0L
    }

    /**
     * What was recorded so far counts as recorded up to the position now.
     */
    override fun flushBuffer() {
        // Outside RECORDING, recordedEnd keeps the value set by the last pause or stop.
        if (state == RecordState.RECORDING) {
            recordedEnd = getPositionMillis()
        }
    }

    override fun hasSegments(): Boolean = segments > 0

    /**
     * Needs at least one segment and a non-empty vocal path.
     */
    override fun hasAudio(): Boolean = segments > 0 && !recordInfo?.audioInfo?.audioVocal?.path.isNullOrEmpty()

    override fun canUndo(): Boolean = isVideoMode()

    //------------------------------------------------
    // video
    //------------------------------------------------

    override fun setOutputPath(videoPath: String) {
        songController.setRecordType(videoPath)
    }

    override fun setFilter(filter: RecordFilterBean) {
        songController.setFilter(filter)
    }

    override fun setBeautyFilter(filterBean: RecordFilterBean) {
        songController.setBeauty(filterBean)
    }

    override fun setFilterIntensity(index: Int, intensity: Int) {
        // The index and intensity go straight into the controller's setVolume, the call used for
        // the guide and the volume above.
        songController.setVolume(index, intensity)
    }

    override fun setFaceTheme(faceTheme: Int) {
        songController.switchProps(faceTheme.toLong(), null)
    }

    override fun setDrawOverlayId(overlayId: String?) {
        // The current props time is passed back, so only the overlay path changes. setPropsPath
        // does the same with a path.
        songController.switchProps(songController.getPropsTime(), overlayId)
    }

    override fun setPropsPath(path: String?) {
        songController.switchProps(songController.getPropsTime(), path)
    }

    override fun setSurface(surface: Surface?) {
        // Only a null surface acts here. A real surface comes in through setSurfaceSize.
        if (surface == null) {
            songController.restartVideo()
        }
    }

    override fun setSurfaceSize(surface: Surface, width: Int, height: Int) {
        songController.setSurface(surface, width, height)
    }

    override fun startPreview() {
        // Audio takes start no video engine, so nothing is previewed for them.
        if (isVideoMode()) {
            songController.initVideoEngine()
        }
    }

    override fun stopPreview() {
        songController.releaseVideo()
    }

    override fun getCameraId(): Int = cameraId

    override fun isFrontCamera(): Boolean = cameraId == 1

    override fun switchCamera() {
        // cameraId starts at 1 and only changes here, so it is always 1 or 0.
        cameraId = 1 - cameraId
        songController.switchCamera()
    }

    fun switchFlash() {
        // The page hears each flip. onFlashlightToggleFailed sets the flag back to false.
        flashOn = !flashOn
        recordListener?.onRecordStateChanged(true, flashOn)
    }

    fun switchRatioMode() {
        songController.toggleRatio()
        // ?: binds looser than minus: the info's ratio is used when present, otherwise 1 -
        // ratioMode flips the value. A null ratio with ratioMode 0 gives 1.
        ratioMode = recordInfo?.videoInfo?.ratio ?: 1 - ratioMode
    }

    fun getRatioMode(): Int = ratioMode

    override fun handlePermissionResult(requestCode: Int, permissions: Array<out String>, grantResults: IntArray) {
        // An empty result, such as a cancelled request, or any denied permission leaves the
        // preview off.
        if (grantResults.isNotEmpty() && grantResults.all { it == android.content.pm.PackageManager.PERMISSION_GRANTED }) {
            startPreview()
        }
    }

    override fun dispose() {
        // disposeAll also ends the song request that setMediaBean subscribed.
        downloader?.cancel()
        disposeAll()
    }

    //------------------------------------------------
    // SongRecordController's callbacks
    //------------------------------------------------

    override fun onScoreUpdated(sentence: Int, score: Int, total: Int) {
        recordListener?.onScore(sentence, score, total)
    }

    override fun onNoteChanged(index: Int, on: Boolean) {
        recordListener?.onToggle(index, on)
    }

    override fun onAudioEffectChanged(audioEffect: AudioEffectType, newEffect: AudioEffectType) {
        recordListener?.onEffectNotAvailable(audioEffect, newEffect)
    }

    override fun onAspectRatioChanged(width: Int, height: Int) {
        recordListener?.onPositionChanged(width, height)
    }

    override fun onProgressChanged(position: Long) {
        // Each position goes out with the sung length from getDurationMs.
        recordListener?.onTimeUpdate(position, getDurationMs())
    }

    override fun onFlashlightToggleFailed() {
        // The flag is reset first, so a later switchFlash starts from off.
        flashOn = false
        recordListener?.onRecordStateChanged(true, false)
    }

    override fun onPreviewTextureFailed() {
        recordListener?.onRecordCaptureError()
    }

    override fun onAudioError(code: Int) {
        recordListener?.onAudioDeviceError()
    }

    override fun onVideoError(code: Int) {
        recordListener?.onRecordCaptureError()
    }

    override fun onVideoModeChanged(mode: Int) {
        recordListener?.onError(mode)
    }

    override fun onSwitchCameraFailed() {
        recordListener?.onRecordCaptureError()
    }

    override fun onOpenCameraFailed() {
        recordListener?.onRecordCaptureError()
    }

    /**
     * The song came to its end: the take is over.
     */
    override fun onPlayEnd() {
        // Only a running take is stopped. A paused take is left as it is.
        if (state == RecordState.RECORDING) {
            stopRecording()
            recordListener?.onStopCapture()
        }
    }

    override fun onStart() {
        recordListener?.onRelease()
    }

    override fun onResume() {
        recordListener?.onRelease()
    }

    companion object {
        /**
         * Matches the middle step of switchCountDown's 0, 3, 6 cycle.
         */
        private const val DEFAULT_COUNT_DOWN = 3
        private const val GUIDE_VOLUME = 50
    }
}
