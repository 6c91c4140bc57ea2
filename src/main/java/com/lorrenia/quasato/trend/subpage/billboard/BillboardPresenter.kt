/*
 * A list presenter for billboard pages. It loads through BillboardFeedLoader with the URL function
 * it is given, and wraps each item via wrap. requestData first runs UserManager.passThrough
 * through RxCache's transformer and calls the base load only when that emits true; errors just
 * show a toast. While attached, it listens on the main thread for NamedFlag events and updates the
 * like state of cached items whose tweet or repost id matches the event name.
 */
package com.lorrenia.quasato.trend.subpage.billboard

import com.lorrenia.framework.network.kit.ApiSubscriber
import com.lorrenia.framework.utils.ResourceUtils
import com.lorrenia.framework.utils.rx.RxBus
import com.lorrenia.framework.utils.rx.RxCache
import com.lorrenia.framework.utils.showToast
import com.lorrenia.quasato.R
import com.lorrenia.quasato.general.bean.tweet.TweetBean
import com.lorrenia.quasato.general.event.NamedFlag
import com.lorrenia.quasato.general.list.ListPresenter
import com.lorrenia.quasato.user.UserManager
import io.reactivex.android.schedulers.AndroidSchedulers

open class BillboardPresenter(firstUrl: () -> String) : ListPresenter<Any, BillboardContract>(
    BillboardFeedLoader(firstUrl),
    { wrap(it) },
    null) {

    override fun attachView(view: BillboardContract?) {
        super.attachView(view)

        addDisposable(RxBus.getDefault().toObservable(NamedFlag::class.java)
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe { event -> updateLikeState(event.name, event.enabled) })
    }

    private fun updateLikeState(tweetId: String?, like: Boolean) {
        tweetId?.let {
            // A match on the item's own tweet wins; the repost is checked only when the tweet id
            // differs. A null id changes nothing.
            dataCache.forEach { model ->
                if (model is BillboardItemModel) {
                    if (it == model.tweetBean.tweetId) applyLikeState(model.tweetBean, model, like)
                    else if (it == model.tweetBean.repost?.tweetId) applyLikeState(model.tweetBean.repost, model, like)
                }
            }
        }
    }

    private fun applyLikeState(tweet: TweetBean?, model: BillboardItemModel, like: Boolean) {
        tweet?.apply {
            tweet.liked = like
            // Each event moves the count by one, never below zero; for example, an unlike at 0
            // stays 0.
            likeNum = if (like) likeNum + 1 else likeNum - 1
            if (likeNum < 0) likeNum = 0

            // The changed model is passed to the view's addItem so the list shows the new state.
            view?.addItem(model)
        }
    }

    override fun requestData(pullToRefresh: Boolean, vararg args: Any) {

        val checker = object : ApiSubscriber<Boolean>() {
            override fun onData(data: Boolean) {
                if (data) {
                    // The super call is qualified with the presenter because this code runs inside
                    // the anonymous subscriber.
                    super@BillboardPresenter.requestData(pullToRefresh, *args)
                }
            }

            override fun showError(code: Int, msg: String?) {
                // Falls back to the unknown-error string when the message is null or empty.
                val message = if (msg.isNullOrEmpty()) ResourceUtils.getString(R.string.tip_unknown_error) else msg!!
                showToast(message)
            }

            override fun onNetworkError() {
                showToast(R.string.network_error_toast)
            }

            override fun onFinish() {
            }

        }
        UserManager.passThrough(false)
                .compose(RxCache.passThroughTransformer())
                .subscribe(checker)

        // Registered with addDisposable, like the event subscription in attachView.
        addDisposable(checker.disposable)
    }
}
