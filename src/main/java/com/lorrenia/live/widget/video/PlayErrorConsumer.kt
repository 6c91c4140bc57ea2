package com.lorrenia.live.widget.video

import io.reactivex.c.e
import io.reactivex.g.a

class PlayErrorConsumer(val callback: MovieAnimView.PlayCallback) : e<Throwable> {

    override fun accept(e: Throwable) {
        handleError(e)
    }

    private fun handleError(e: Throwable) {
        // 删除缓存
        a.b().a(ClearCacheRunnable)
        callback.onError(MovieAnimView.MovieAnimPlayException(e))
        callback.onFinish()
    }
}
