/*
 * View contract for the recording page. The presenter calls these methods to report camera, flash,
 * permission, recording, countdown, music, lyric, template, ditto and surface events. It also uses
 * them to ask a few page facts, such as whether the page is finishing or enabled and what its page
 * name is. Every method is abstract here, so the implementing page decides threading and how each
 * report changes its UI.
 */
package com.quasato.lorrenia.capturelib.capture

import com.quasato.lorrenia.capturelib.ditto.DittoBean
import com.lorrenia.framework.fragment.mvp.MvpView
import com.lorrenia.quasato.common.SMMediaException
import com.lorrenia.quasato.general.bean.tweet.GroupTplBean
import com.lorrenia.quasato.general.recorder.performance.LyricInfo
import com.lorrenia.quasato.video.exception.SMVideoException

/**
 * 录制界面接口.
 */
interface CaptureView : MvpView {
    fun showToast(msg: String)

    fun onRecordStateChanged(success: Boolean, reason: Int, b: Boolean)

    fun onFlashStateChanged(isFlashOn: Boolean, isFrontCamera: Boolean, b: Boolean)

    fun onStopped()

    fun onLoading(loading: Boolean)

    fun onReady()

    fun onCancel()

    fun setMuted(mute: Boolean)

    fun onCameraSwitched(isFrontCamera: Boolean, clearUi: Boolean)

    fun onRecordStarted(success: Boolean, code: Long)

    fun onVisibilityChanged(visible: Boolean)

    fun onStateChanged(enabled: Boolean)

    fun onStartCapture()

    fun onStopCapture()

    fun onPauseCapture()

    fun onResumeCapture()

    fun onImageSaved(savePath: String)

    fun onFinish()

    fun onMediaWarning(e: SMMediaException?)

    fun onVolumeChanged(volume: Float)

    fun onCountdownTick(reciprocal: Int)

    fun onCountdownChanged(success: Boolean, code: Long)

    fun onVideoError(reason: String, e: SMVideoException?)

    fun onReset()

    fun onRetry()

    fun onPrepared()

    /**
     * Overloads the single-argument onRecordProgress below; this form carries progress, an Int
     * duration and a speed level, so the parameter count picks which one runs.
     */
    fun onRecordProgress(progress: Long, durationMs: Int, speedLevel: Int)

    fun onDone()

    fun onMediaError(e: SMMediaException)

    fun onLyricUpdate(
        performanceLyricInfo: LyricInfo?,
        startTime: Long
    )

    /**
     * surface is typed Any, so the implementation has to cast it to the concrete surface type it
     * expects.
     */
    fun onSurfaceSizeChanged(surface: Any, width: Int, height: Int)

    fun onModeChanged(photoMode: Boolean, service: Boolean)

    fun onDurationChanged(newDuration: Long)

    fun onPositionChanged(position: Long)

    /**
     * Interface defaults apply to every caller: position 0 and no exception unless arguments are
     * given.
     */
    fun onNeedResumeProps(position: Long = 0L, throwException: Boolean = false)

    fun onMusicStateChanged(isStop: Boolean, stop: Boolean)

    /**
     * Accepts null as well as a list, so both an empty and an absent template result must be
     * handled.
     */
    fun onTemplatesLoaded(tableDataModels: List<GroupTplBean>?)

    /**
     * Like onTemplatesLoaded, this may receive null instead of a list.
     */
    fun onEffectsLoaded(entries: List<DittoBean>?)

    fun isFinishing(): Boolean

    fun onPathSaved(savePath: String)

    fun onHide()

    fun onShow()

    fun onCleared()

    fun onBack()

    // What the capture page's presenter reports (the recording page's version of this contract).

    fun onPermissionGranted()

    fun onPermissionDenied()

    fun openPermissionSettings()

    fun showPropsIcon(icon: String?)

    fun showFilterPanel()

    fun showBeautyPanel()

    fun onFlashSwitchoverResult(isSuccess: Boolean, isOpen: Boolean)

    fun onBackgroundMusicResult(isReset: Boolean, reloadAudio: Boolean, isShowToast: Boolean)

    fun onGroupModelResult(isReset: Boolean, isShowToast: Boolean)

    fun hideLyric()

    fun onCalculateMaxTimeComplete(complete: Boolean, max: Long)

    fun onBgmStartTimeResult(isReset: Boolean, startTime: Long)

    /**
     * type 0: every section is gone; otherwise the last one was.
     */
    fun onDeleteSectionResult(isReset: Boolean, type: Int, isNeedToast: Boolean)

    fun showConfirmDeleteSection()

    fun onRecordFinished(tryRecordForEffect: Boolean)

    fun onRecordSectionStart(b: Boolean)

    fun onRecordPaused(pictureWasDeleted: Boolean, isBelowMinDuration: Boolean)

    /**
     * The recorded time in ms.
     */
    fun onRecordProgress(currentTime: Long)

    fun onResidualProgress(current: Float)

    fun onRecordMaxReached()

    fun onRecordTooShort(interval: Long)

    fun openEditPage()

    fun onRecordError()

    /**
     * Audio init and start failures get separate callbacks, each carrying a non-null
     * SMMediaException.
     */
    fun onAudioInitError(mediaExp: SMMediaException)

    fun onAudioStartError(mediaExp: SMMediaException)

    fun onCameraError()

    fun showAlbumThumbnail(path: String)

    fun showGhostPicture(picturePath: String)

    fun hideGhostPicture()

    fun onDittoPlayerPrepared(length: Long, index: Int, total: Int)

    /**
     * holder is Any? and may be null, unlike the non-null surface in onSurfaceSizeChanged.
     */
    fun onSurfaceCreated(holder: Any?, width: Int, height: Int)

    fun switchSurfaces()

    fun onReleaseSurface()

    /**
     * Called with no arguments it means time 0 and force false, for every implementation.
     */
    fun restoreBgmStartTime(time: Long = 0L, force: Boolean = false)

    fun initFilterAndBeauty()

    fun onCountDownChanged(time: Int)

    fun currentPageName(): String

    fun onDialogShowing(value: Boolean)

    fun isPageEnabled(): Boolean

    fun onPresenterAttached()
}
