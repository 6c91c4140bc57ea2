package com.lorrenia.quasato.trend.dialog

import com.lorrenia.framework.utils.rx.RxBus
import com.lorrenia.quasato.trend.bean.TrendBaseTweetViewModel
import com.lorrenia.quasato.tweet.action.TweetDeletedEvent
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.CompositeDisposable

/**
 * Keeps a feed's rows in step with what happens elsewhere while the feed is shown: a deleted tweet
 * leaves the list (the feed then redraws, or shows its empty state when nothing is left).
 */
class TrendLoadController(private val models: MutableList<Any>, private val callback: TrendLoadControllerCallback) {

    interface TrendLoadControllerCallback {
        fun onModelChanged()
        fun onContent(model: Any)
        fun onEmpty()
        fun onTabIndicator(show: Boolean, num: Int)
        fun onMessage(message: String)
    }

    private val disposables = CompositeDisposable()

    fun start() {
        disposables.add(RxBus.getInstance().toObservable(TweetDeletedEvent::class.java)
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe { event -> onTweetDeleted(event.tweetId) })
    }

    private fun onTweetDeleted(tweetId: String?) {
        tweetId ?: return
        val removed = models.removeAll { it is TrendBaseTweetViewModel && it.tweetId == tweetId }
        if (!removed) return
        if (models.none { it is TrendBaseTweetViewModel }) {
            callback.onEmpty()
        }
        callback.onModelChanged()
    }

    fun release() {
        disposables.dispose()
    }
}
