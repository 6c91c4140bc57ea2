/*
 * Error sink for the play pipeline: it wipes the extraction cache and then reports onError
 * followed by onFinish.
 */
package com.lorrenia.live.widget.video

import io.reactivex.functions.Consumer
import io.reactivex.schedulers.Schedulers

class PlayErrorConsumer(val callback: MovieAnimView.PlayCallback) : Consumer<Throwable> {

    override fun accept(e: Throwable) {
        handleError(e)
    }

    private fun handleError(e: Throwable) {
        // 删除缓存
        Schedulers.io().scheduleDirect(ClearCacheRunnable)
        callback.onError(MovieAnimView.MovieAnimPlayException(e))
        callback.onFinish()
    }
}
