/*
 * Callbacks a playback presenter uses to push playback timestamps, progress and errors back to the
 * UI.
 */
package com.lorrenia.recorder.recorderlib.preview.contract

import com.lorrenia.framework.fragment.mvp.MvpView
import com.lorrenia.quasato.common.SMMediaException

interface PlaybackView : MvpView {
    /**
     * 更新播放时间戳信息
     */
    fun onPlaybackTime(time: Long)

    /**
     * 更新播放进度信息
     */
    fun onPlaybackProgress(time: Long, duration: Int, offset: Int)

    /**
     * 异常抛出
     */
    fun showPlayerError(error: SMMediaException)

    /**
     * error defaults to null, so a caller with no SMMediaException at hand, as in
     * PreviewPlayerPresenter.onError, can call it with no argument.
     */
    fun showInitAVServerError(error: SMMediaException? = null)
}
