/*
 * Callback contract for the recording screen's view. It covers lifecycle events, updates to
 * position, speed, volume and progress, changes of audio source and path, video record state and
 * time, the loaded filter list, saved segments, preview size and toggles.
 */
package com.lorrenia.recorder.recorderlib.record

import com.lorrenia.framework.fragment.mvp.MvpView
import com.lorrenia.quasato.audio.effect.AudioEffectType
import com.lorrenia.quasato.general.recorder.ui.filterlist.FilterAdapter

interface RecordView : MvpView {

    fun onError(status: Int)

    fun onPause3()

    fun onStart2()

    fun onResume3()

    fun onStop2()

    fun onFinish2()

    fun onPrepared()

    /**
     * positionMs and duration are Int here, while onTimeUpdate takes Long values.
     */
    fun onPositionChanged(positionMs: Int, duration: Int)

    fun onSpeedChanged(speed: Int)

    fun onRelease()

    fun onCancel()

    fun onSave()

    fun onClose()

    fun onRetry()

    fun onVolumeChanged(volume: Int)

    fun onProgress(progress: Int)

    /**
     * Receives both the previous and the current AudioEffectType, so the view can compare them.
     */
    fun onAudioSourceChanged(prevType: AudioEffectType, currentType: AudioEffectType)

    fun onPathChanged(audioFilePath: String?)

    //------------------------------------------------
    // Region:QuasaTo MV相关
    //------------------------------------------------
    fun onStopCapture()
    fun onRecordStateChanged(isRecording: Boolean, isPaused: Boolean)
    fun onTimeUpdate(currentPosition: Long, totalDuration: Long)
    fun onFilterListLoaded(items: List<FilterAdapter.FilterItem>)

    //------------------------------------------------
    // Region:Segment管理相关
    //------------------------------------------------
    fun onSegmentSaved(duration: Int, audioFilePath: String)

    fun onPreviewSize(width: Int, height: Int, degree: Int)

    fun onToggle(resId: Int, show: Boolean)
}
