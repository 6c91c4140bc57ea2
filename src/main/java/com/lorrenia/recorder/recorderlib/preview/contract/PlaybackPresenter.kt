/*
 * Declares the playback contract a preview screen drives: loading a SongRecordInfo, transport
 * control (play, pause3, stop3, seekToTime), attaching a video surface, and changing audio effect,
 * reverb, EQ and volume settings. getViewClass ties the presenter to PlaybackView, through which
 * timestamps, progress and errors are reported back.
 */
package com.lorrenia.recorder.recorderlib.preview.contract

import android.view.Surface
import android.view.SurfaceHolder
import com.lorrenia.framework.fragment.mvp.BasePresenter
import com.lorrenia.recorderinterfacelib.model.SongRecordInfo
import com.lorrenia.quasato.audio.effect.AudioEffectType

abstract class PlaybackPresenter : BasePresenter<PlaybackView>() {
    override fun getViewClass(): Class<*> = PlaybackView::class.java

    /**
     * 装载视频和歌词资源
     */
    abstract fun loadSongInfo(info: SongRecordInfo)

    /**
     * 获取歌曲信息
     */
    abstract fun getSongInfo(): SongRecordInfo?

    /**
     * 开始播放
     */
    abstract fun play()

    /**
     * 暂停播放
     */
    abstract fun pause3()

    /**
     * 停止播放
     */
    abstract fun stop3()

    /**
     * 释放播放
     */
    abstract fun release()

    /**
     * 是否正在播放
     */
    abstract fun isPlaying(): Boolean

    /**
     * 定位到指定时间
     */
    abstract fun seekToTime(time: Long)

    /**
     * 配置自适应选项
     */
    abstract fun seekTo(method: Int)

    /**
     * 应用音效
     */
    abstract fun setAudioEffects(type: AudioEffectType?)

    /**
     * 准备播放
     */
    abstract fun prepare()

    abstract fun setSize(width: Int, height: Int)
    /**
     * Takes a raw Surface together with its width and height, while attachSurfaceHolder takes a
     * SurfaceHolder with no size; setSize updates the video size on its own.
     */
    abstract fun attachSurface(surface: Surface, width: Int, height: Int)
    abstract fun attachSurfaceHolder(surfaceHolder: SurfaceHolder)

    abstract fun setVolume(progress: Int)
    abstract fun setReverbLevel(effect: AudioEffectType?, room: Float?, damp: Float?)
    abstract fun applyEffectParams(audioEffects: AudioEffectType, params: FloatArray)
    abstract fun setPlayRange(effect: Int, next: Int)
}
