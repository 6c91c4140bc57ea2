package com.lorrenia.recorder.recorderlib

import com.lorrenia.framework.fragment.mvp.MvpView
import com.lorrenia.quasato.general.recorder.ui.filterlist.FilterAdapter.FilterItem

/**
 * Callbacks the presenter uses to drive the recording UI. The show* methods push state;
 * getCurrentPosition and getRecordId read from the view.
 */
interface RecordView : MvpView {

    fun showTrayIndex(index: Int)

    fun showVolumeLevel(channel: Int, level: Int?)

    fun showEqType(eqType: String)

    fun showRecordState(isStart: Boolean, error: Int)

    fun showScore(score: Int)

    fun showLatency(value: Int)

    fun showComposeResult(id: Long, path: String)

    fun showSaveResult(path: String, cover: String, songName: String)

    fun showError(it: Throwable)

    fun showLoading()

    fun hideLoading()

    fun showDuration(duration: Int)

    fun showProgressTick(tick: Int)

    fun showMicrophoneList(mData: List<FilterItem>)

    fun showStart()

    fun showPause()

    fun showReset()

    fun showStop()

    fun getCurrentPosition(): Int

    fun getRecordId(): String

    fun showMessage(message: String)

    fun showPitchChange(old: Int, new: Int)

    fun showSongInfo(name: String, song: String)

    /**
     * Unlike showPitchChange, the previous value here is nullable.
     */
    fun showPitchValue(currentPitch: Int, lastPitch: Int?)

    fun onPlaybackReady(width: Int, height: Int)

    fun onRepairFinished(success: Boolean, level: Int)

    fun onRepairProgress(level: Int, progress: Int)

    fun showExitDialog()
}
