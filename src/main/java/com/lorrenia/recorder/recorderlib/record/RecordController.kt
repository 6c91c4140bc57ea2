/*
 * Abstract presenter that declares each operation the song-recording screen asks of its
 * controller, grouped by region. The regions cover the audio recording lifecycle and state
 * queries, audio effects and lyrics, undo playback and seeking, video output and filters, segment
 * bookkeeping, and camera preview. Its view type is RecordView. Only startRecording declares
 * SMAudioException with @Throws, so Java callers see it as a checked exception there. recordInfo,
 * recorder and endTimeMs are abstract properties rather than functions, so implementations may
 * back them with fields or with getters.
 */
package com.lorrenia.recorder.recorderlib.record

import android.content.Context
import android.view.Surface
import com.lorrenia.framework.fragment.mvp.BasePresenter
import com.lorrenia.recorder.recorderlib.RecordState
import com.lorrenia.recorder.recorderlib.record.fragment.SongRecordFragment
import com.lorrenia.recorderinterfacelib.model.SongRecordInfo
import com.lorrenia.quasato.audio.effect.AudioEffectType
import com.lorrenia.quasato.audio.exception.SMAudioException
import com.lorrenia.quasato.general.bean.SMMediaBean
import com.lorrenia.quasato.general.recorder.performance.LyricInfo
import com.lorrenia.quasato.video.model.RecordFilterBean

/**
 * 录音控制层
 */
abstract class RecordController : BasePresenter<RecordView>() {
    /**
     * Reports RecordView as the view class, which matches the type argument given to
     * BasePresenter.
     */
    override fun getViewClass() = RecordView::class.java

    //------------------------------------------------
    // Region:录制相关
    //------------------------------------------------
    /** 重建音频通路 */
    abstract fun resetRecorder()

    /** 设置从哪一个时间开始分段录制 */
    abstract fun setSeekBase(startMillis: Long)

    /** 程序被意外停止 那么新增一段 重新开始录制 */
    abstract fun startSegment(oldDurationMillis: Long, audioFilePath: String)

    /** 开始录制 */
    @Throws(SMAudioException::class)
    abstract fun startRecording()

    /** 结束录制 */
    abstract fun stopRecording()

    /** 暂停录制 */
    abstract fun pauseRecording()

    abstract fun isRecording(): Boolean

    /** 是否暂停了 */
    abstract fun isPaused(): Boolean

    /** 是否在播放中 */
    abstract fun isPlaying(): Boolean

    /** 获取现在的录音进度 */
    abstract fun getPositionMillis(): Long

    /** 获取时长 */
    abstract fun getDurationMs(): Long

    /** 恢复录音 */
    abstract fun resumeRecording()

    /** 获取状态 */
    abstract fun getStatus(): Int

    /** 释放录制器 */
    abstract fun releaseRecorder()

    abstract fun setPlayAudioWithVideo(play: Boolean)
    //------------------------------------------------
    // Region:YYTKRecord相关
    //------------------------------------------------
    abstract fun setAudioListener(audioListener: AudioEffectType)
    /**
     * Accepts a nullable SMMediaBean.
     */
    abstract fun setMediaBean(mediaBean: SMMediaBean?)
    abstract fun setAudioMute(mute: Boolean)
    /**
     * Takes the concrete SongRecordFragment as the listener, so this contract depends on that
     * fragment class.
     */
    abstract fun setRecordListener(listener: SongRecordFragment)
    /**
     * This takes the RecordController from the quasato.controller package, which is a different
     * type from this class despite the same name.
     */
    abstract fun setRecordController(controller: com.lorrenia.quasato.controller.RecordController)
    /**
     * Nullable, so callers must handle an absent record info.
     */
    abstract val recordInfo: SongRecordInfo?
    abstract fun loadLyric(lyricInfo: LyricInfo?): Boolean
    /**
     * The context may be null, and like loadLyric it returns a Boolean to the caller.
     */
    abstract fun initRecorder(context: Context?): Boolean

    //------------------------------------------------
    // Region:audio相关
    //------------------------------------------------
    abstract fun setPitch(pitch: Int)
    /**
     * Pitch, volume and speed are passed as plain Int values.
     */
    abstract fun setVolume(volume: Int)
    abstract fun setSpeed(speed: Int)
    abstract fun enableEffects()
    abstract fun disableEffects()
    abstract fun getCurrentLyric(): Int
    /**
     * Read-only through this type, and implementations decide how the RecordState is produced.
     */
    abstract val recorder: RecordState

    //------------------------------------------------
    // Region:Undo播放控制
    //------------------------------------------------
    abstract fun startPlayback()
    abstract fun stopPlayback()

    /**
     * offset defaults to 0. Kotlin overrides inherit this default and cannot redeclare it, so
     * seek(to) alone always passes 0L for offset.
     */
    abstract fun seek(to: Long, offset: Long = 0L)

    abstract fun rewind()

    abstract fun fastForward()

    abstract fun finishRecording()

    abstract fun muteAudio()

    abstract fun unmuteAudio()

    /** 获取开始时间 */
    abstract fun getStartTimeMs():Long

    /** 获取结束时间 */
    abstract val endTimeMs: Long

    //------------------------------------------------
    // Region:QuasaTo MV相关
    //------------------------------------------------
    abstract fun setOutputPath(videoPath: String)
    abstract fun setFilter(filter: RecordFilterBean)
    /**
     * The face theme is an Int id, as faceThemeId is in SongRecordSegmentInfo.
     */
    abstract fun setFaceTheme(faceTheme: Int)

    abstract fun dispose()

    //------------------------------------------------
    // Region:Segment管理相关
    //------------------------------------------------
    abstract fun clearSegments()

    abstract fun flushBuffer()
    /**
     * Accepts null, so callers can pass no surface.
     */
    abstract fun setSurface(surface: Surface?)
    abstract fun hasSegments(): Boolean
    abstract fun hasAudio(): Boolean
    abstract fun canUndo(): Boolean

    //------------------------------------------------
    // Region:Camera1相关
    //------------------------------------------------
    /**开始预览 */
    abstract fun startPreview()

    /**停止预览 */
    abstract fun stopPreview()
    /**获取摄像头id  */
    abstract fun getCameraId(): Int
    /**当前是否前置摄像头  */
    abstract fun isFrontCamera(): Boolean
    /**前后置摄像头切换  */
    abstract fun switchCamera()
    /**接管Activity的onRequestPermissionsResult */
    abstract fun handlePermissionResult(requestCode: Int, permissions: Array<out String>, grantResults: IntArray)
    /**设置视频滤镜 */
    abstract fun setBeautyFilter(filterBean: RecordFilterBean)
    /**设置滤镜强度 */
    abstract fun setFilterIntensity(index: Int,intensity: Int)
    /**设置AR道具 视频水印模式*/
    abstract fun setDrawOverlayId(overlayId: String?)
    /**
     * Accepts a nullable props path, like setDrawOverlayId.
     */
    abstract fun setPropsPath(path: String?)
    /**预览大小*/
    abstract fun setSurfaceSize(surface: Surface, width: Int, height: Int)
}
