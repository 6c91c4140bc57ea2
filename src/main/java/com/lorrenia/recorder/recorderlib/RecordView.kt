package com.lorrenia.recorder.recorderlib

import com.lorrenia.framework.fragment.mvp.MvpView
import com.lorrenia.quasato.general.recorder.ui.filterlist.FilterAdapter.FilterItem

/**
 * Callbacks the presenter uses to drive the preview of a take (SMPreviewActivity). The show* methods push state;
 * getCurrentPosition and getRecordId read from the view.
 */
interface RecordView : MvpView {

    fun showVolumeLevel(channel: Int, level: Int?)

    fun showEqType(eqType: String)

    fun showScore(score: Int)

    fun showLatency(value: Int)

    fun showComposeResult(id: Long, path: String)

    fun showSaveResult(path: String, cover: String, songName: String)

    fun showError(it: Throwable)

    fun showLoading()

    fun showDuration(duration: Int)

    fun showProgressTick(tick: Int)

    fun showMicrophoneList(mData: List<FilterItem>)

    fun showPause()

    fun showReset()

    fun showStop()

    fun getCurrentPosition(): Int

    fun getRecordId(): String

    fun showMessage(message: String)

    fun showSongInfo(name: String, song: String)

    fun onPlaybackReady(width: Int, height: Int)

    fun onRepairFinished(success: Boolean, level: Int)

    fun onRepairProgress(level: Int, progress: Int)

    fun showExitDialog()
}
