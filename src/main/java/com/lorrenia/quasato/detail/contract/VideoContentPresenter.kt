package com.lorrenia.quasato.detail.contract

import com.lorrenia.quasato.detail.presenter.PlayerPresenter

/**
 * Presenter of a video tweet's content page: the player of PlayerPresenter plus the seek bar's
 * drag and the adult-content confirmation.
 */
abstract class VideoContentPresenter : PlayerPresenter() {

    /** The user asked to see the video behind the adult-content card. */
    abstract fun retryLoad()

    abstract fun onStartSeek()

    abstract fun onStopSeek()
}
