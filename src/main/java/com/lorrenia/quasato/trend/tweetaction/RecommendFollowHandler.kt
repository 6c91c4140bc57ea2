/*
 * Handles actions from the people-you-may-know recommendation cards: profile opens, follow taps,
 * dismissals and tracking events. A profile open maps followName to a tracking page name, writes
 * it to StateManager and passes it in the LogRecordBean. A card follow goes through followUser,
 * which keeps state in the item's doingFollow and isFollow fields, so onOpenItem skips cards that
 * are already followed or have a follow in flight. A dismissed recommendation sends a dislike
 * request whose disposable joins a lazily created CompositeDisposable. The tracking callbacks only
 * forward to TrendLogger with followName and followSource.
 */
package com.lorrenia.quasato.trend.tweetaction

import android.content.Context
import com.lorrenia.framework.log.model.LogRecordBean
import com.lorrenia.framework.network.kit.ApiSubscriber
import com.lorrenia.framework.state.StateManager
import com.lorrenia.framework.utils.ResourceUtils
import com.lorrenia.framework.utils.rx.RxCache
import com.lorrenia.framework.utils.ext.subscribeIgnoringErrorsForDisposable
import com.lorrenia.framework.utils.showToast
import com.lorrenia.quasato.R
import com.lorrenia.quasato.api.QuasatoApiClient
import com.lorrenia.quasato.comment.CommentActionListener2
import com.lorrenia.quasato.trend.TrendLogger
import com.lorrenia.quasato.trend.adapter3.TrendRecommendDelegate
import com.lorrenia.quasato.trend.bean.TrendRecommendItem
import com.lorrenia.quasato.user.UserManager
import com.lorrenia.quasato.user.model.FollowResponseBean
import com.lorrenia.quasato.util.ProfileNavigator
import io.reactivex.disposables.CompositeDisposable
import io.reactivex.disposables.Disposable

class RecommendFollowHandler(private var followName: String?, private var followSource: String?, private val httpClient: QuasatoApiClient) : TrendRecommendDelegate.TrendRecommendListener {

    private var disposables: CompositeDisposable? = null

    override fun onOpenProfile(ctx: Context, userId: String?) {
        // Example: followName "trending" gives "trending_PYMK", "follow" gives "follow_PYMK", and
        // null or any other value gives "people_you_may_know".
        val typeForTarck = when (followName) {
            "trending" -> "trending_PYMK"
            "follow" -> "follow_PYMK"
            else -> "people_you_may_know"
        }
        StateManager.getInstance().setCurrentPage(typeForTarck)
        ProfileNavigator.openProfile(ctx, userId, LogRecordBean(followName, typeForTarck, 0))
    }

    override fun onOpenItem(ctx: Context, page: String?, source: String?, item: TrendRecommendItem?, position: Int, listener: CommentActionListener2?) {
        item?.let {
            // A null item, a follow in progress or an already followed user makes the tap do
            // nothing.
            if (!it.doingFollow && !it.isFollow) {
                followUser(it, listener, position, page, source)
            }
        }
    }

    override fun onFollowClick(page: String?, source: String?) {
        TrendLogger.reportCardWithSourceAsync(page, source, followName, followSource)
    }

    override fun onTrackExposure(page: String?, source: String?, postion: Int, item: String?, userId: String?) {
        TrendLogger.reportPymkAsync(page, source, postion, item, userId, followName, followSource)
    }

    override fun onTrackClick(page: String?, source: String?, postion: Int, item: String?, userId: String?) {
        TrendLogger.reportPymk(page, source, postion, item, userId, followName, followSource)
    }

    override fun onRecommendShown(position: Int, userId: String?) {
        // The dislike is sent only for a non-null userId, and its errors are ignored; the delete
        // is logged below either way.
        userId?.let { id ->
            httpClient.dislikeItem("user", id)
                    .compose(RxCache.passThroughTransformer())
                    .subscribeIgnoringErrorsForDisposable()?.apply { addDisposable(this) }
        }
        TrendLogger.reportPymkDelete(position, userId, followName)
    }

    private fun followUser(item: TrendRecommendItem, listener: CommentActionListener2?, position: Int, page: String?, source: String?) {
        // Set before subscribing, so a second tap during the request is rejected by onOpenItem;
        // onFinish clears it.
        item.doingFollow = true
        // Uses the fixed tag pymk_feed and the item id as a string, unlike FollowActionHandler,
        // which takes its tag from the constructor.
        UserManager.follow("pymk_feed", item.id.toString())
                .subscribe(object : ApiSubscriber<FollowResponseBean>() {
                    override fun onData(model: FollowResponseBean) {
                        // Marking isFollow keeps later taps on this item from following again.
                        item.isFollow = true
                        listener?.onFollowSuccess(position)
                    }

                    override fun onFinish() {
                        item.doingFollow = false
                        TrendLogger.reportPymkResult(page, source, item.id.toString(), item.recommendSource, mode, followName)
                    }

                    override fun showError(errorCode: Int, message: String) {
                        // message is non-null here, so only an empty string falls back to
                        // follow_fail; the listener then gets the failed position.
                        showToast(if (message.isEmpty()) ResourceUtils.getString(R.string.follow_fail) else message)
                        listener?.onFollowFailed(position)
                    }

                    override fun onNetworkError() {
                        // Network errors show follow_fail by resource id and report failure for
                        // the position.
                        showToast(R.string.follow_fail)
                        listener?.onFollowFailed(position)
                    }
                })
    }

    private fun addDisposable(d: Disposable) {
        // The composite is made on the first call and reused for every later dislike disposable.
        disposables ?: let {
            disposables = CompositeDisposable()
        }
        disposables?.add(d)
    }
}
