/*
 * Abstract presenter contract for the video capture page, tied to CaptureView through
 * getViewClass. Subclasses implement the whole capture flow: setup from capture, audio and group
 * models, surface handling, fragment lifecycle forwarding and permissions. They also cover camera
 * and flash control, section recording with pause, resume, delete and finish, background music,
 * filters, beauty, props and the ditto surface. Nothing is implemented here, so call order and
 * shared state belong to each subclass, and results go back through the CaptureView callbacks.
 */
package com.quasato.lorrenia.capturelib.capture

import android.view.Surface
import android.view.SurfaceHolder
import androidx.fragment.app.Fragment
import com.quasato.lorrenia.capturefacade.bean.CaptureAudioModel
import com.quasato.lorrenia.capturefacade.bean.CaptureGroupModel
import com.quasato.lorrenia.capturefacade.bean.CaptureInfo
import com.quasato.lorrenia.capturefacade.bean.CaptureRecordMode
import com.lorrenia.framework.fragment.mvp.BasePresenter
import com.lorrenia.quasato.controller.RecordController
import com.lorrenia.quasato.controller.RecordControllerListener
import com.lorrenia.quasato.general.bean.TopicModel
import com.lorrenia.quasato.video.model.RecordFilterBean

abstract class CapturePresenter : BasePresenter<CaptureView>() {
    override fun getViewClass(): Class<*> {
        return CaptureView::class.java
    }

    /**
     * getBeautyLevel and setBeautyLevel exchange the level as a plain Int; this contract fixes no
     * range for it.
     */
    abstract fun getBeautyLevel(): Int

    abstract fun isBackgroundMusicPlaying(): Boolean

    /**
     * Abstract property, so each subclass supplies its own getter for the position.
     */
    abstract val currentPosition: Long

    /**
     * The return type allows null, so callers must handle having no capture info.
     */
    abstract fun getCaptureInfo(): CaptureInfo?

    abstract fun startRecording()

    abstract fun finishRecording()

    abstract fun getDuration(): Long

    abstract fun cancelRecording()

    abstract fun saveDraft()

    abstract fun deleteLastClip()

    abstract fun undoRecord()

    abstract fun hasAudioPermission(): Boolean

    abstract fun startBackgroundMusic()

    abstract fun stopBackgroundMusic()

    /**
     * Kotlin forbids overrides from redeclaring defaults, so for every subclass, arguments left
     * out mean no model, play true and origin false.
     */
    abstract fun enableBackgroundMusic(
        bgmModel: CaptureAudioModel? = null, play: Boolean = true,
        origin: Boolean = false
    )

    abstract fun setCaptureGroup(groupModel: CaptureGroupModel?)

    abstract fun setupCapture(
        info: CaptureInfo,
        topVideo: CaptureAudioModel,
        bgmModel: CaptureGroupModel,
        groupDirPath: String,
        effectsFolderPath: String
    )

    abstract fun bindFragment(fragment: Fragment)

    abstract fun setFilter(filterBean: RecordFilterBean)

    abstract fun onSurfaceChanged(
        surface: Surface,
        desWidth: Int,
        desHeight: Int
    )

    abstract fun setSurfaceHolder(holder: SurfaceHolder)

    abstract fun setTopic(topicModel: TopicModel?)

    abstract fun setCaptureListener(listener: RecordControllerListener?)

    /**
     * Takes the same request code, permission array and grant array that Android delivers to a
     * fragment's permission result.
     */
    abstract fun onRequestPermissionsResult(
        requestCode: Int,
        permissions: Array<String>, grantResults: IntArray
    )

    abstract fun setRecordMode(@CaptureRecordMode recordMode: Int, add: Boolean)

    /**
     * fromCapture defaults to true for every implementation, since overrides inherit this base
     * default.
     */
    abstract fun switchProps(
        propsId: Long,
        auxDirPath: String,
        fromCapture: Boolean = true
    )

    abstract fun applyFilter(filterBean: RecordFilterBean)

    abstract fun updateSurface(
        surface: Surface,
        surfaceWidth: Int,
        surfaceHeight: Int
    )

    abstract fun setBeautyLevel(beautyLevel: Int)

    /**
     * The surface may be null while width and height are still passed, so implementations must
     * cope with a missing surface.
     */
    abstract fun destroySurface(
        surface: Surface?,
        width: Int,
        height: Int
    )

    abstract fun setCountdown(countdown: Int)

    abstract fun seekTo(milliSeconds: Long)

    abstract fun onStart()

    abstract fun onStop()

    abstract fun onResume()

    abstract fun onPause()

    abstract fun onDestroyView()

    abstract fun onDestroy()

    /**
     * 切换摄像头
     */
    abstract fun switchCamera()

    abstract fun startCapture()

    abstract fun isFrontCamera(): Boolean

    /**
     * 切换闪光灯
     */
    abstract fun toggleFlash()

    abstract fun getRecordProgress(): Int

    abstract fun getElapsedTime(): Long

    abstract fun clearRecordData()

    /**
     * The path is nullable, so callers must check it before building a File from it.
     */
    abstract fun getVideoPath(): String?

    abstract fun resetCapture()

    abstract fun releaseCamera()

    abstract fun isRecording(): Boolean

    abstract fun isPaused(): Boolean

    abstract fun resumeRecording()

    abstract fun pauseRecording()

    abstract fun stopRecording()

    // What the capture page asks of it (the recording page's version of this contract).

    /**
     * Sets up a capture: the one being restored (null for a new one), the music and the group
     * template it starts with, where it was opened from, and the promotion it belongs to.
     */
    abstract fun init(
        captureInfo: CaptureInfo?,
        audioModel: CaptureAudioModel?,
        groupModel: CaptureGroupModel?,
        captureSource: String?,
        promotionId: String?
    )

    abstract fun setController(controller: RecordController)

    abstract fun checkPermission(fragment: Fragment)

    abstract fun requestPermissions()

    abstract fun openCamera()

    abstract fun prepareRecorder()

    abstract fun restartPreview()

    /**
     * -1 not ready, 0 nothing recorded, 1 paused with sections, 2 recording, 3 finishing.
     */
    abstract fun recordState(): Int

    /**
     * Starts (or resumes) recording a section; false when it can't start.
     */
    abstract fun startRecord(): Boolean

    /**
     * A separate query; startRecord still reports its own failure through its Boolean return
     * value.
     */
    abstract fun canStartRecord(): Boolean

    abstract fun takePicture()

    abstract fun reshoot()

    /**
     * The shortest recording in ms that may be finished.
     */
    abstract fun minDuration(): Long

    abstract fun isBelowMinDuration(): Boolean

    abstract fun countDownTime(): Int

    abstract fun switchCountDown()

    abstract fun setSpeed(speed: Int)

    abstract fun setBeauty(beautyBean: RecordFilterBean)

    abstract fun showFilter()

    abstract fun showBeauty()

    abstract fun turnOffFlash()

    /**
     * propsId and setPropsId carry the props identifier as a Long, the same type switchProps
     * takes.
     */
    abstract fun propsId(): Long

    abstract fun setPropsId(propsId: Long)

    abstract fun bgmName(): String?

    abstract fun pauseBgm()

    abstract fun onSurfaceDestroyed()

    /**
     * Receives the same surface, width and height triple as onSurfaceChanged and updateSurface.
     */
    abstract fun setDittoSurface(surface: Surface, width: Int, height: Int)

    abstract fun loadDittoList()

    /** The group templates to shoot in, for the group list (CaptureView.onTemplatesLoaded). */
    abstract fun loadGroupTemplates()

    abstract fun isDittoAvailable(): Boolean

    abstract fun isDittoPreparing(): Boolean

    abstract fun loadAlbumThumbnail()

    abstract fun onResumeWithDialog()

    abstract fun onPauseWithDialog()
}
