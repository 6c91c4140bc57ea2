/*
 * Holds one capture's state and turns the page's actions into calls on the record controller, plus
 * a MediaPlayer for the music. init has to run first: many methods return early while captureInfo
 * is null, and the record state stays at -1 until the camera and microphone permissions are found
 * granted. Recording happens in sections. startRecord appends a SegmentInfo and records into its
 * file, and the ticker reports progress every 50 ms while recording. pauseRecording closes the
 * section and folds its time into recordedMs, and finishRecording joins the section files on an io
 * thread. recordedMs and each section's endTimeMs are the shared record of time that deletion,
 * progress and the music's seek position all read.
 */
package com.quasato.lorrenia.capturelib.capture.ui.presenter

import android.Manifest
import android.content.pm.PackageManager
import android.media.MediaCodec
import android.media.MediaExtractor
import android.media.MediaFormat
import android.media.MediaMuxer
import android.media.MediaPlayer
import android.os.Handler
import android.os.Looper
import android.os.SystemClock
import android.view.Surface
import android.view.SurfaceHolder
import androidx.core.content.ContextCompat
import androidx.fragment.app.Fragment
import com.tbruyelle.rxpermissions2.RxPermissions
import com.quasato.lorrenia.capturefacade.bean.CaptureAudioModel
import com.quasato.lorrenia.capturefacade.bean.CaptureGroupModel
import com.quasato.lorrenia.capturefacade.bean.CaptureInfo
import com.quasato.lorrenia.capturelib.capture.CapturePresenter
import com.quasato.lorrenia.capturelib.capture.draft.CaptureDraft
import com.quasato.lorrenia.capturelib.network.CaptureApiClient
import com.quasato.lorrenia.capturelib.storage.CameraAlbumHelper
import com.quasato.lorrenia.capturelib.storage.CaptureSettings
import com.quasato.lorrenia.capturelib.storage.CaptureUtils
import com.lorrenia.framework.App
import com.lorrenia.framework.utils.Logger
import com.lorrenia.quasato.audio.parms.AudioStartParam
import com.lorrenia.quasato.audio.parms.RecorderConfig
import com.lorrenia.quasato.audio.parms.SMAudioServerParam
import com.lorrenia.quasato.controller.RecordController
import com.lorrenia.quasato.controller.RecordControllerListener
import com.lorrenia.quasato.general.audio.AudioInfoProvider
import com.lorrenia.quasato.general.bean.TopicModel
import com.lorrenia.quasato.video.model.RecordFilterBean
import io.reactivex.Observable
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.schedulers.Schedulers
import java.io.File
import java.nio.ByteBuffer
import java.util.concurrent.TimeUnit

/**
 * The capture page's presenter: keeps the capture (its sections, music, template, mode and
 * effects), asks for the camera and microphone, drives the record controller (camera preview,
 * section recording, filters) and plays the chosen music while a section records. Recorded time
 * is counted here; finishing joins the sections into the capture's video.
 *
 * Record states: -1 not ready, 0 nothing recorded, 1 paused with sections, 2 recording,
 * 3 finished.
 */
class CapturePresenterImpl : CapturePresenter() {

    /**
     * Null until init; most capture actions do nothing while it is null.
     */
    private var captureInfo: CaptureInfo? = null
    private var controller: RecordController? = null
    private var captureListener: RecordControllerListener? = null
    private var fragment: Fragment? = null
    private var captureSource: String? = null
    private var promotionId: String? = null
    private var topic: TopicModel? = null

    /**
     * Leaves -1 only in onPermissionsReady. clearRecordData keeps -1 as it is, so the permission
     * gate still holds after a reset.
     */
    private var state = -1
    /**
     * Only mode 6 changes the time limit in getDuration, where it takes the template's duration.
     */
    private var recordMode = 0
    /**
     * Stored into every new section and passed to the controller by setSpeed.
     */
    private var speed = 0
    /**
     * Cycled 0, 3, 6, 0 by switchCountDown.
     */
    private var countDown = 0
    private var propsId = 0L
    private var frontCamera = true
    private var flashOn = false
    private var filter: RecordFilterBean? = null
    private var beauty: RecordFilterBean? = null
    /**
     * Beauty strength on a 0..100 scale, matching beauty.level times 100. For example, a level of
     * 0.35 is 35.
     */
    private var beautyLevel = 0
    /**
     * Set by the first deleteLastClip call. Cleared by the second call, by a new section, or by
     * clearRecordData.
     */
    private var pendingDelete = false
    private var previewSurface: Surface? = null
    private var dittoSurface: Surface? = null

    /** Recorded time of the finished sections, in ms. */
    private var recordedMs = 0L
    /** When the running section started (elapsed real time), while recording. */
    private var sectionStartedAt = 0L
    /**
     * Created on demand by openBgm and released by releaseBgm; null when no music is loaded.
     */
    private var bgmPlayer: MediaPlayer? = null
    /**
     * Main-thread handler, so the ticker can call the view directly.
     */
    private val handler = Handler(Looper.getMainLooper())

    /**
     * Reposts itself every TICK_MS while the state is 2. It stops once the state changes or the
     * limit is reached. For example, 7500 ms of a 15000 ms limit reports a residual of 0.5;
     * Math.max keeps the divisor at least 1.
     */
    private val ticker = object : Runnable {
        override fun run() {
            if (state != 2) return
            val total = elapsed()
            view.onRecordProgress(total)
            view.onResidualProgress(total.toFloat() / Math.max(1L, getDuration()))
            if (total >= getDuration()) {
                // No further tick is posted after this. The state stays 2 until the page pauses or
                // finishes the recording.
                view.onRecordMaxReached()
            } else {
                handler.postDelayed(this, TICK_MS)
            }
        }
    }

    /**
     * Includes the running section, through elapsed.
     */
    override val currentPosition: Long
        get() = elapsed()

    // Setting up

    override fun init(
        captureInfo: CaptureInfo?,
        audioModel: CaptureAudioModel?,
        groupModel: CaptureGroupModel?,
        captureSource: String?,
        promotionId: String?
    ) {
        // With no capture passed in, a new one is created with a fresh id.
        val info = captureInfo ?: CaptureInfo(CaptureUtils.createCaptureId(), 1, 1)
        this.captureInfo = info
        this.captureSource = captureSource
        this.promotionId = promotionId
        // The music is copied and marked selected so that getDuration and openBgm use it. A model
        // with an empty path is ignored.
        if (audioModel != null && !audioModel.path.isNullOrEmpty()) {
            info.videoInfo.audioBGM = audioModel.copy().apply { isSelected = true }
        }
        if (groupModel != null) info.videoInfo.groupInfo = groupModel
        // Restores the recorded time from the sections of a resumed capture. For example, sections
        // 0–3000 and 3000–7000 give 7000. A negative span counts as 0.
        recordedMs = info.videoInfo.segmentList.sumOf { Math.max(0L, it.endTimeMs - it.startTimeMs) }
        // Filter and beauty start from the saved settings.
        filter = CaptureSettings.getRecordVideoFilter()
        beauty = CaptureSettings.getRecordVideoBeauty()
    }

    override fun setupCapture(
        info: CaptureInfo,
        topVideo: CaptureAudioModel,
        bgmModel: CaptureGroupModel,
        groupDirPath: String,
        effectsFolderPath: String
    ) {
        // The template directory is set before init so that the stored group carries it.
        bgmModel.templateDirPath = groupDirPath
        init(info, topVideo, bgmModel, captureSource, promotionId)
    }

    override fun setController(controller: RecordController) {
        this.controller = controller
    }

    override fun setCaptureListener(listener: RecordControllerListener?) {
        captureListener = listener
    }

    override fun bindFragment(fragment: Fragment) {
        this.fragment = fragment
    }

    override fun getCaptureInfo(): CaptureInfo? = captureInfo

    override fun getVideoPath(): String? = captureInfo?.videoInfo?.originVideoOutputFilePath

    // Permissions and camera

    override fun checkPermission(fragment: Fragment) {
        this.fragment = fragment
        val context = fragment.context ?: return
        // Only checks. When any permission is missing, the view is told and requestPermissions is
        // left to the page.
        if (PERMISSIONS.all { ContextCompat.checkSelfPermission(context, it) == PackageManager.PERMISSION_GRANTED }) {
            onPermissionsReady()
        } else {
            view.onPermissionDenied()
        }
    }

    override fun requestPermissions() {
        val host = fragment ?: return
        // RxPermissions emits true only when every permission is granted. Any denial sends the
        // user to the settings page.
        addDisposable(RxPermissions(host).request(*PERMISSIONS).subscribe({ granted ->
            if (granted) onPermissionsReady() else view.openPermissionSettings()
        }, { Logger.e("capture permissions", it) }))
    }

    override fun onRequestPermissionsResult(requestCode: Int, permissions: Array<String>, grantResults: IntArray) {
        // The request code is not checked. An empty result, such as a cancelled request, does
        // nothing.
        if (grantResults.isNotEmpty() && grantResults.all { it == PackageManager.PERMISSION_GRANTED }) {
            onPermissionsReady()
        }
    }

    override fun hasAudioPermission(): Boolean =
        ContextCompat.checkSelfPermission(App.INSTANCE, Manifest.permission.RECORD_AUDIO) == PackageManager.PERMISSION_GRANTED

    private fun onPermissionsReady() {
        // The state leaves -1 only once; later calls keep the current state. A capture resumed
        // with recorded time starts paused (1), otherwise at 0.
        if (state < 0) state = if (recordedMs > 0) 1 else 0
        view.onPermissionGranted()
    }

    override fun openCamera() {
        // The controller's resumeVideo opens the camera (startVideo would drop the preview surface).
        controller?.resumeVideo()
    }

    override fun startCapture() = openCamera()

    /**
     * Reapplies the stored filter to the controller and reports the current time limit to the
     * view.
     */
    override fun prepareRecorder() {
        filter?.let { applyFilter(it) }
        view.onCalculateMaxTimeComplete(true, getDuration())
    }

    /**
     * The surface is kept and handed to the controller at the given size.
     */
    override fun onSurfaceChanged(surface: Surface, desWidth: Int, desHeight: Int) {
        previewSurface = surface
        controller?.setSurface(surface, desWidth, desHeight)
    }

    override fun updateSurface(surface: Surface, surfaceWidth: Int, surfaceHeight: Int) {
        onSurfaceChanged(surface, surfaceWidth, surfaceHeight)
    }

    override fun setSurfaceHolder(holder: SurfaceHolder) {
        // The size comes from the holder's surface frame.
        val frame = holder.surfaceFrame
        onSurfaceChanged(holder.surface, frame.width(), frame.height())
        view.switchSurfaces()
    }

    override fun setDittoSurface(surface: Surface, width: Int, height: Int) {
        dittoSurface = surface
    }

    override fun destroySurface(surface: Surface?, width: Int, height: Int) = onSurfaceDestroyed()

    override fun onSurfaceDestroyed() {
        // A running section is closed first so its time is counted before the preview stops.
        pauseRecording()
        controller?.pauseVideo()
        previewSurface = null
    }

    override fun restartPreview() {
        controller?.resumeVideo()
    }

    override fun onResumeWithDialog() {
        controller?.pauseVideo()
    }

    override fun onPauseWithDialog() {
        controller?.pauseVideo()
    }

    override fun switchCamera() {
        frontCamera = !frontCamera
        // Switching to the front camera clears the flash flag without notifying the view.
        if (frontCamera) flashOn = false
        controller?.toggleVideoEnabled()
    }

    override fun isFrontCamera(): Boolean = frontCamera

    override fun toggleFlash() {
        // Only the back camera has a flash.
        if (frontCamera) {
            view.onFlashSwitchoverResult(false, false)
            return
        }
        flashOn = !flashOn
        controller?.setVideoMute(flashOn)
        view.onFlashSwitchoverResult(true, flashOn)
    }

    override fun turnOffFlash() {
        // Acts only when the flash is on, so the view is told only of a real change.
        if (flashOn) {
            flashOn = false
            controller?.setVideoMute(false)
            view.onFlashSwitchoverResult(true, false)
        }
    }

    override fun releaseCamera() {
        // The ticker is removed first. A running section is paused so its time is kept, then the
        // music player and the video drawer are released.
        handler.removeCallbacks(ticker)
        if (state == 2) pauseRecording()
        releaseBgm()
        controller?.releaseVideoDrawer()
        view.onReleaseSurface()
    }

    // Recording

    override fun recordState(): Int = state

    override fun isRecording(): Boolean = state == 2

    override fun isPaused(): Boolean = state == 1

    /**
     * Order of precedence: in mode 6, a template with a positive duration wins. Next comes
     * selected music with a positive span, capped at 60000. Otherwise the limit is 60000. For
     * example, music trimmed to 10000–25000 gives 15000, and 0–90000 gives 60000.
     */
    override fun getDuration(): Long {
        val info = captureInfo ?: return MAX_DURATION_MS
        val group = info.videoInfo.groupInfo
        if (recordMode == 6 && group != null && group.duration > 0) return group.duration
        val bgm = info.videoInfo.audioBGM
        if (bgm != null && bgm.isSelected && bgm.endTime > bgm.startTime) {
            return Math.min(MAX_DURATION_MS, bgm.endTime - bgm.startTime)
        }
        return MAX_DURATION_MS
    }

    override fun minDuration(): Long = MIN_DURATION_MS

    /**
     * Uses elapsed, so a running section counts toward the minimum.
     */
    override fun isBelowMinDuration(): Boolean = elapsed() < MIN_DURATION_MS

    override fun getElapsedTime(): Long = elapsed()

    /**
     * Whole percent of the limit. For example, 4500 of 15000 gives 30.
     */
    override fun getRecordProgress(): Int = (elapsed() * 100 / Math.max(1L, getDuration())).toInt()

    /**
     * Finished time plus the running section's time. For example, 7000 recorded plus a section
     * started 2000 ms ago gives 9000.
     */
    private fun elapsed(): Long =
        recordedMs + if (state == 2) SystemClock.elapsedRealtime() - sectionStartedAt else 0L

    /**
     * False before permissions (-1), while recording (2), after finishing (3), or once the limit
     * is reached.
     */
    override fun canStartRecord(): Boolean = (state == 0 || state == 1) && elapsed() < getDuration()

    override fun startRecord(): Boolean {
        val info = captureInfo ?: return false
        if (!canStartRecord()) return false
        // When filming cannot be set up, no section is added and the state does not change.
        if (!setUpFilming(info)) {
            view.onRecordError()
            return false
        }
        pendingDelete = false
        // The new section's index is the current count, so files are named section_0, section_1
        // and so on, under the capture's directory or the app cache. Each section starts at
        // recordedMs, which is where the previous section ended.
        val index = info.videoInfo.segmentList.size
        val path = File(info.filesDir ?: App.INSTANCE.cacheDir.path, "section_$index.mp4").path
        info.videoInfo.segmentList.add(CaptureInfo.SegmentInfo(path, recordedMs, speed).also {
            it.filterBean = filter
            it.faceThemeBean = beauty
            it.propsId = propsId
        })
        // The first section starts the controller's recording; later sections resume it into their
        // own file.
        if (index == 0) controller?.startRecordingFrom(path) else controller?.resumeRecordingFrom(path)
        // The music starts before the state changes. Its seek position uses recordedMs, so the
        // music picks up where the recorded time stands.
        startBackgroundMusic()
        state = 2
        // elapsed counts the running section from this moment.
        sectionStartedAt = SystemClock.elapsedRealtime()
        handler.post(ticker)
        view.onRecordSectionStart(true)
        return true
    }

    /**
     * The record controller films a section only with its video recorder configured and its audio
     * session open (it runs each section's start, pause and stop on that session): both are set up
     * once, at the capture's output size, as the capture's controller (CaptureController) does.
     */
    private fun setUpFilming(info: CaptureInfo): Boolean {
        // Each part is set up only when the controller reports it is not yet started. Later
        // sections reuse the same recorder and session.
        val controller = controller ?: return false
        return try {
            if (!controller.isVideoStarted()) {
                controller.configureVideo(RecorderConfig.create().setBitRate(VIDEO_BIT_RATE)
                    .setWidth(VIDEO_WIDTH).setHeight(VIDEO_HEIGHT).setFlipMode(VIDEO_SIZE_CODE))
                // The output size is recorded on the capture so that the draft and the joined
                // video carry it.
                info.videoInfo.outputVideoWidth = VIDEO_WIDTH
                info.videoInfo.outputVideoHeight = VIDEO_HEIGHT
            }
            if (!controller.isAudioStarted()) {
                val audio = AudioInfoProvider.getBestAudioInfo()
                // Uses the device's best audio info for rate, buffer size, stream type and
                // adaptation type.
                controller.initAudio(AudioStartParam()
                    .setServerType(SMAudioServerParam.AudioServerType.BGM_RECORD)
                    .setSampleRate(audio.sampleRate)
                    .setBufferSize(audio.bufferSize)
                    .setRecorderChannel(2)
                    .setAudioStreamType(audio.streamType)
                    .setAudioAdaptationType(audio.defaultAdaptationType)
                    .setSampleFormat(2))
            }
            true
        } catch (e: Exception) {
            Logger.e("the capture can't be filmed", e)
            false
        }
    }

    override fun startRecording() {
        startRecord()
    }

    override fun resumeRecording() {
        startRecord()
    }

    override fun pauseRecording() {
        // Does nothing unless a section is running.
        if (state != 2) return
        handler.removeCallbacks(ticker)
        // each section is a file of its own: pausing finishes it
        controller?.pauseRecordingWith(true)
        stopBackgroundMusic()
        // The recorded time is capped at the limit because the ticker can overshoot it slightly.
        // For example, a limit of 15000 with 15040 elapsed gives 15000. The last section's end is
        // set to the same value.
        recordedMs = Math.min(getDuration(), elapsed())
        captureInfo?.videoInfo?.segmentList?.lastOrNull()?.endTimeMs = recordedMs
        state = 1
        // Called after the state is 1, so the minimum check sees only the finished time.
        view.onRecordPaused(false, isBelowMinDuration())
    }

    override fun finishRecording() {
        // A running section is closed first. After that, only the paused state (1) can finish: 0,
        // -1 and 3 return here.
        if (state == 2) pauseRecording()
        val info = captureInfo ?: return
        if (state != 1) return
        // A capture that is too short stays paused; the view is told the minimum.
        if (recordedMs < MIN_DURATION_MS) {
            view.onRecordTooShort(MIN_DURATION_MS)
            return
        }
        controller?.stopRecording()
        // Duration and record mode are stored on the capture before the join begins.
        info.videoInfo.duration = recordedMs
        info.recordMode = recordMode
        view.onLoading(true)
        // the last section is finished on the controller's threads: the join waits for it, as the
        // capture's controller (CaptureController) waits before it joins
        addDisposable(Observable.fromCallable { joinSections(info) }
            .delaySubscription(JOIN_DELAY_MS, TimeUnit.MILLISECONDS, Schedulers.io())
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe({
                view.onLoading(false)
                // The state becomes 3 only after a successful join. On an error it stays 1.
                state = 3
                view.onRecordFinished(true)
            }, {
                view.onLoading(false)
                Logger.e("capture sections can't be joined", it)
                view.onRecordError()
            }))
    }

    override fun stopRecording() = finishRecording()

    override fun deleteLastClip() {
        val info = captureInfo ?: return
        // Nothing can be deleted while recording or when there are no sections.
        if (state == 2 || info.videoInfo.segmentList.isEmpty()) return
        // The first tap asks to confirm, the second deletes.
        if (!pendingDelete) {
            pendingDelete = true
            view.showConfirmDeleteSection()
            return
        }
        pendingDelete = false
        // Removes the last section and its file. The recorded time returns to the end of the new
        // last section. For example, sections ending at 3000 and 7000 go back to 3000 after one
        // deletion, or to 0 when none are left.
        val last = info.videoInfo.segmentList.removeAt(info.videoInfo.segmentList.size - 1)
        last.videoOutputPath?.let { File(it).delete() }
        recordedMs = info.videoInfo.segmentList.lastOrNull()?.endTimeMs ?: 0L
        state = if (info.videoInfo.segmentList.isEmpty()) 0 else 1
        view.onDeleteSectionResult(true, if (state == 0) 0 else 1, isBelowMinDuration())
    }

    override fun undoRecord() = deleteLastClip()

    override fun reshoot() {
        // Removes every section and reports the empty state (0) as below the minimum.
        clearRecordData()
        view.onDeleteSectionResult(true, 0, true)
    }

    override fun resetCapture() = reshoot()

    override fun cancelRecording() = reshoot()

    override fun clearRecordData() {
        handler.removeCallbacks(ticker)
        // A running section is stopped without counting its time, because all sections are
        // discarded below anyway.
        if (state == 2) {
            controller?.pauseRecordingDefault()
            stopBackgroundMusic()
        }
        captureInfo?.videoInfo?.segmentList?.let { list ->
            list.forEach { segment -> segment.videoOutputPath?.let { File(it).delete() } }
            // Every section file is deleted before the list is cleared.
            list.clear()
        }
        recordedMs = 0
        pendingDelete = false
        // -1 is kept so that a capture without permissions stays not ready.
        if (state >= 0) state = 0
    }

    override fun saveDraft() {
        // Saves only when a capture exists.
        captureInfo?.let { CaptureDraft.createDraft(it) }
    }

    override fun takePicture() {
        // The camera engine here gives no frames to take a picture from.
        view.onCameraError()
    }

    // Count-down, speed, mode, effects

    override fun countDownTime(): Int = countDown

    override fun setCountdown(countdown: Int) {
        countDown = countdown
    }

    override fun switchCountDown() {
        // Any value other than 0 or 3, including one set by setCountdown, goes back to 0.
        countDown = when (countDown) {
            0 -> 3
            3 -> 6
            else -> 0
        }
        view.onCountDownChanged(countDown)
    }

    override fun setSpeed(speed: Int) {
        this.speed = speed
        try {
            // Controller failures are only logged. The stored speed still applies to sections
            // started later.
            controller?.setPlaybackSpeed(speed)
        } catch (e: Exception) {
            Logger.e("capture speed", e)
        }
    }

    override fun setRecordMode(recordMode: Int, add: Boolean) {
        this.recordMode = recordMode
        // The mode is also stored on the capture. The limit is reported again because mode 6 can
        // change it.
        captureInfo?.recordMode = recordMode
        view.onCalculateMaxTimeComplete(true, getDuration())
    }

    override fun setFilter(filterBean: RecordFilterBean) {
        applyFilter(filterBean)
        // Unlike applyFilter, this also saves the filter to the settings, so init restores it next
        // time.
        CaptureSettings.setRecordVideoFilter(filterBean)
    }

    override fun applyFilter(filterBean: RecordFilterBean) {
        filter = filterBean
        controller?.applyFilterWithIntensity(filterBean.filterType, filterBean.level, null)
    }

    override fun setBeauty(beautyBean: RecordFilterBean) {
        beauty = beautyBean
        // Converts the 0..1 level to the 0..100 scale; setBeautyLevel does the reverse, so 35
        // becomes 0.35.
        beautyLevel = (beautyBean.level * 100).toInt()
        CaptureSettings.setRecordVideoBeauty(beautyBean)
    }

    override fun setBeautyLevel(beautyLevel: Int) {
        this.beautyLevel = beautyLevel
        beauty?.level = beautyLevel / 100f
    }

    override fun getBeautyLevel(): Int = beautyLevel

    override fun showFilter() = view.showFilterPanel()

    override fun showBeauty() = view.showBeautyPanel()

    override fun propsId(): Long = propsId

    override fun setPropsId(propsId: Long) {
        this.propsId = propsId
    }

    override fun switchProps(propsId: Long, auxDirPath: String, fromCapture: Boolean) {
        this.propsId = propsId
    }

    override fun setTopic(topicModel: TopicModel?) {
        topic = topicModel
    }

    override fun setCaptureGroup(groupModel: CaptureGroupModel?) {
        val info = captureInfo ?: return
        info.videoInfo.groupInfo = groupModel
        // The second flag is true only when a group was chosen and nothing has been recorded yet.
        view.onGroupModelResult(true, groupModel != null && recordedMs == 0L)
        view.onCalculateMaxTimeComplete(true, getDuration())
    }

    // Music

    override fun enableBackgroundMusic(bgmModel: CaptureAudioModel?, play: Boolean, origin: Boolean) {
        val info = captureInfo ?: return
        // Any current player is released first, so music that is playing stops before the change.
        releaseBgm()
        if (bgmModel == null || bgmModel.path.isNullOrEmpty()) {
            // The stored music is reset rather than removed, so VideoInfo keeps its model.
            info.videoInfo.audioBGM?.reset()
            view.hideLyric()
            view.onBackgroundMusicResult(true, false, false)
        } else {
            // A copy is stored and marked selected, and the caller's model is left unchanged.
            info.videoInfo.audioBGM = bgmModel.copy().apply { isSelected = true }
            view.onBackgroundMusicResult(true, true, origin)
            view.onBgmStartTimeResult(true, bgmModel.startTime)
            // openBgm only prepares the player; playback starts in startBackgroundMusic.
            if (play) openBgm()
        }
        view.onCalculateMaxTimeComplete(true, getDuration())
    }

    override fun bgmName(): String? = captureInfo?.videoInfo?.audioBGM?.takeIf { it.isSelected }?.name

    override fun isBackgroundMusicPlaying(): Boolean = bgmPlayer?.isPlaying == true

    override fun startBackgroundMusic() {
        // Reuses the player or opens one. Without selected music, or when its file is missing,
        // nothing plays.
        val player = bgmPlayer ?: openBgm() ?: return
        val bgm = captureInfo?.videoInfo?.audioBGM ?: return
        // The music position is its trim start plus the recorded time. For example, a start of
        // 12000 with 7000 recorded seeks to 19000.
        player.seekTo((bgm.startTime + recordedMs).toInt())
        player.start()
    }

    override fun stopBackgroundMusic() {
        bgmPlayer?.takeIf { it.isPlaying }?.pause()
    }

    override fun pauseBgm() = stopBackgroundMusic()

    override fun seekTo(milliSeconds: Long) {
        val bgm = captureInfo?.videoInfo?.audioBGM ?: return
        // The same offset rule as startBackgroundMusic, with the given position in place of the
        // recorded time.
        bgmPlayer?.seekTo((bgm.startTime + milliSeconds).toInt())
    }

    private fun openBgm(): MediaPlayer? {
        // Only selected music whose file exists on disk is opened.
        val bgm = captureInfo?.videoInfo?.audioBGM?.takeIf { it.isSelected } ?: return null
        val path = bgm.path?.takeIf { File(it).exists() } ?: return null
        val player = MediaPlayer()
        return try {
            player.setDataSource(path)
            // prepare runs synchronously on the calling thread.
            player.prepare()
            bgmPlayer = player
            player
        } catch (e: Exception) {
            Logger.e("capture music can't be played: $path", e)
            // On failure this player is released and bgmPlayer is left as it was.
            player.release()
            null
        }
    }

    private fun releaseBgm() {
        bgmPlayer?.release()
        bgmPlayer = null
    }

    // Ditto and album

    override fun loadDittoList() {
        // The ditto videos come from the server; when they can't be had, the list stays empty.
        addDisposable(CaptureApiClient.instance.service().ditto()
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe({ view.onEffectsLoaded(it) }, {
                // On an error the view still gets a list, an empty one.
                Logger.e("ditto list can't be loaded", it)
                view.onEffectsLoaded(emptyList())
            }))
    }

    override fun loadGroupTemplates() {
        // Like the ditto videos: when the server can't give them, the list stays empty.
        addDisposable(CaptureApiClient.instance.service().getGroupTemplates()
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe({ view.onTemplatesLoaded(it.tplList) }, {
                Logger.e("group templates can't be loaded", it)
                // Same fallback as the ditto list: an empty list is reported on an error.
                view.onTemplatesLoaded(emptyList())
            }))
    }

    override fun isDittoAvailable(): Boolean = CaptureSettings.isDittoSupported()

    override fun isDittoPreparing(): Boolean = false

    override fun loadAlbumThumbnail() {
        // A null path is turned into an empty string because RxJava 2 cannot emit null. An empty
        // path shows no thumbnail.
        addDisposable(Observable.fromCallable { CameraAlbumHelper.getLastPhotoPath(App.INSTANCE) ?: "" }
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe({ if (it.isNotEmpty()) view.showAlbumThumbnail(it) }, { Logger.e("album thumbnail", it) }))
    }

    // Page lifecycle

    override fun onStart() {}

    override fun onStop() {}

    /**
     * Resuming the page restarts the preview, and pausing it closes a running section.
     */
    override fun onResume() = restartPreview()

    override fun onPause() = pauseRecording()

    override fun onDestroyView() {}

    /**
     * Destroying the page releases the camera side and the music.
     */
    override fun onDestroy() = releaseCamera()

    /**
     * Joins the recorded sections, in order, into the capture's video (their video tracks one
     * after the other). Sections whose file is missing are left out.
     */
    private fun joinSections(info: CaptureInfo) {
        // An output path is required; without one the join fails and the view shows an error.
        val out = info.videoInfo.originVideoOutputFilePath ?: throw IllegalStateException("no output path")
        // A missing file has length 0, so missing and empty section files are both dropped.
        val sections = info.videoInfo.segmentList.mapNotNull { it.videoOutputPath }.filter { File(it).length() > 0 }
        if (sections.isEmpty()) throw IllegalStateException("nothing was recorded")
        var muxer: MediaMuxer? = null
        var outTrack = -1
        var offsetUs = 0L
        // One reusable buffer, which must be able to hold the largest single sample.
        val buffer = ByteBuffer.allocate(2 * 1024 * 1024)
        val bufferInfo = MediaCodec.BufferInfo()
        try {
            for (section in sections) {
                val extractor = MediaExtractor()
                try {
                    extractor.setDataSource(section)
                    // Only the first video track of each section is copied. A section without one
                    // is skipped, and audio tracks are not copied.
                    val track = (0 until extractor.trackCount).firstOrNull {
                        extractor.getTrackFormat(it).getString(MediaFormat.KEY_MIME)?.startsWith("video/") == true
                    } ?: continue
                    extractor.selectTrack(track)
                    // The muxer and its single track are created from the first section that has
                    // video. Samples from every later section go into that same track.
                    if (muxer == null) {
                        muxer = MediaMuxer(out, MediaMuxer.OutputFormat.MUXER_OUTPUT_MPEG_4)
                        outTrack = muxer.addTrack(extractor.getTrackFormat(track))
                        muxer.start()
                    }
                    var lastUs = 0L
                    while (true) {
                        buffer.clear()
                        bufferInfo.size = extractor.readSampleData(buffer, 0)
                        if (bufferInfo.size < 0) break
                        // the buffer holds just the sample read, as the platform's reader leaves it
                        buffer.position(0)
                        buffer.limit(bufferInfo.size)
                        lastUs = extractor.sampleTime
                        bufferInfo.offset = 0
                        // Each section's timestamps are shifted past the previous section. For
                        // example, a first section whose last sample is at 2966667 µs puts the
                        // next section at 3000000 µs.
                        bufferInfo.presentationTimeUs = offsetUs + lastUs
                        // Sync samples are marked as key frames in the output.
                        bufferInfo.flags = if (extractor.sampleFlags and MediaExtractor.SAMPLE_FLAG_SYNC != 0) MediaCodec.BUFFER_FLAG_KEY_FRAME else 0
                        muxer!!.writeSampleData(outTrack, buffer, bufferInfo)
                        extractor.advance()
                    }
                    // The offset moves to the last sample's time plus one frame gap.
                    offsetUs += lastUs + FRAME_GAP_US
                } finally {
                    extractor.release()
                }
            }
            // A null muxer means no section had video. The exception reaches the finish error
            // path, which calls onRecordError.
            muxer?.stop() ?: throw IllegalStateException("no video track was recorded")
        } finally {
            // The muxer is released even when a section fails partway through.
            muxer?.release()
        }
    }

    companion object {
        private val PERMISSIONS = arrayOf(Manifest.permission.CAMERA, Manifest.permission.RECORD_AUDIO)
        /**
         * 50 ms between ticks gives 20 progress reports per second.
         */
        private const val TICK_MS = 50L
        /** The longest capture, in ms (shorter when the music or the template is shorter). */
        private const val MAX_DURATION_MS = 60_000L
        /** The shortest capture that may be finished, in ms. */
        private const val MIN_DURATION_MS = 5_000L
        /** The time left between two joined sections (one frame at 30 fps), in µs. */
        private const val FRAME_GAP_US = 33_333L
        /** How long the join waits for the last section to be finished, in ms. */
        private const val JOIN_DELAY_MS = 200L
        /** The filmed video's size (size code 302: 576 x 1024) and bit rate. */
        private const val VIDEO_WIDTH = 576
        private const val VIDEO_HEIGHT = 1024
        private const val VIDEO_SIZE_CODE = 302
        private const val VIDEO_BIT_RATE = 5242880
    }
}
