/*
 * Callbacks for the preview screen: preparing and progress states, a countdown, timed lyric lines,
 * toasts, exceptions, the filter list to offer, and hiding the loading state.
 */
package com.lorrenia.recorder.recorderlib.preview.contract

import com.lorrenia.framework.fragment.mvp.MvpView
import com.lorrenia.quasato.general.recorder.performance.LyricInfo
import com.lorrenia.quasato.general.recorder.ui.filterlist.FilterAdapter

interface PreviewView : MvpView {
    fun showPreparing()

    fun updateProgress(progress: Int)

    fun showProgress(progress: Int)

    /**
     * total is nullable, so a countdown step can be shown without a known total.
     */
    fun showCountdown(step: Int, total: Int?)

    fun showLyric(lyric: LyricInfo, time: Long)

    fun showToast(message: String)

    fun showException(e: Throwable)

    fun showEffects(effects: MutableList<FilterAdapter.FilterItem>)

    fun hideLoading()
}
