/*
 * Handles actions on recommended-user cards in a trend list. Opening a profile sets a StateManager
 * tag chosen by source, then navigates. Tapping an item follows the user, or shows an unfollow
 * confirmation when the user is already followed. Both requests set item.doingFollow so that
 * repeat taps are ignored until onFinish clears it and logs the result. onRecommendShown sends a
 * dislikeItem request for the user, keeps its disposable in a lazily created CompositeDisposable
 * and logs a delete. The remaining tracking methods forward to TrendLogger with source and
 * pageName.
 */
package com.lorrenia.quasato.trend.tweetaction

import android.content.Context
import android.text.Html
import android.view.LayoutInflater
import android.view.View
import android.widget.ImageView
import android.widget.TextView
import androidx.appcompat.app.AlertDialog
import com.bumptech.glide.load.resource.bitmap.CircleCrop
import com.lorrenia.framework.log.model.LogRecordBean
import com.lorrenia.framework.network.converter.EmptyResponse
import com.lorrenia.framework.network.kit.ApiSubscriber
import com.lorrenia.framework.state.StateManager
import com.lorrenia.framework.utils.ResourceUtils
import com.lorrenia.framework.utils.rx.RxCache
import com.lorrenia.framework.utils.ext.subscribeIgnoringErrorsForDisposable
import com.lorrenia.framework.utils.showToast
import com.lorrenia.glidesdk.ImageLoader2
import com.lorrenia.quasato.R
import com.lorrenia.quasato.api.QuasatoApiClient
import com.lorrenia.quasato.comment.CommentActionListener2
import com.lorrenia.quasato.trend.TrendLogger
import com.lorrenia.quasato.trend.adapter3.TrendPYMKVerticalDelegate
import com.lorrenia.quasato.trend.bean.TrendRecommendItem
import com.lorrenia.quasato.user.UserManager
import com.lorrenia.quasato.user.model.FollowResponseBean
import com.lorrenia.quasato.util.ProfileNavigator
import io.reactivex.disposables.CompositeDisposable
import io.reactivex.disposables.Disposable

class RecommendUserPresenter(private var source: String?, private var pageName: String?, private val httpClient: QuasatoApiClient) : TrendPYMKVerticalDelegate.TrendPYMKVerticalListener {

    /**
     * Stays null until addDisposable first runs; it holds the dislikeItem subscriptions.
     */
    private var compositeDisposable: CompositeDisposable? = null

    /**
     * Only closes the dialog; no request is made.
     */
    internal class RecommendUnfollowCancelListener(private val dialog: AlertDialog) : View.OnClickListener {
        override fun onClick(v: View) {
            dialog.cancel()
        }
    }

    override fun onOpenProfile(ctx: Context, userId: String?) {
        // For example, source "follow" gives "follow_PYMK" and "trending" gives "trending_PYMK",
        // while null or any other value gives "people_you_may_know".
        val tag = when (source) {
            "follow" -> {
                "follow_PYMK"
            }
            "trending" -> {
                "trending_PYMK"
            }
            else -> {
                "people_you_may_know"
            }
        }
        // The tag is set on the StateManager singleton before navigating, and the same tag goes
        // into the LogRecordBean.
        StateManager.getInstance().tag = tag
        ProfileNavigator.openProfile(ctx, userId, LogRecordBean(source, tag, 0))
    }

    override fun onRecommendShown(position: Int, userId: String?) {
        // A null userId skips the request, but the delete is still logged below.
        userId?.let {
            // Errors are ignored by the subscribe extension, and the disposable is kept only when
            // that call returns non-null.
            httpClient.dislikeItem("user", it).compose(RxCache.passThroughTransformer()).subscribeIgnoringErrorsForDisposable()?.also { addDisposable(it) }
        }
        TrendLogger.reportPymkDelete(position, userId, source)
    }

    override fun onOpenItem(ctx: Context, logPage: String?, logSource: String?, item: TrendRecommendItem?, position: Int, listener: CommentActionListener2?) {
        // A null item, or an item whose follow or unfollow request is still running, ignores the
        // tap, so one card never has two requests in flight.
        if (item == null || item.doingFollow) return
        if (item.isFollow) {
            val view: View = LayoutInflater.from(ctx).inflate(R.layout.dialog_profile_unfollow, null)
            val dialog: AlertDialog = AlertDialog.Builder(ctx).setView(view).create()
            val imageView = view.findViewById<View>(R.id.avatar) as ImageView
            ImageLoader2.with(ctx).load(item.profileImage).transform(CircleCrop()).dontAnimate().into(imageView)
            val text = view.findViewById<View>(R.id.text_unfollow_name) as TextView
            // The stage name is put into the format string, which is then parsed as HTML so markup
            // in the resource string renders.
            val unfollowStr = String.format(ctx.getString(R.string.dialog_unfollow_name_format), item.stageName)
            text.text = Html.fromHtml(unfollowStr)
            // The request starts and the dialog closes at once, without waiting for the result.
            view.findViewById<View>(R.id.btn_unfollow).setOnClickListener(object : View.OnClickListener {
                override fun onClick(v: View?) {
                    unfollowItem(item, logPage, logSource)
                    dialog.cancel()
                }
            })
            view.findViewById<View>(R.id.btn_cancel).setOnClickListener(RecommendUserPresenter.RecommendUnfollowCancelListener(dialog))
            dialog.show()
        } else {
            // Only the follow path reports success or failure to the listener by position;
            // unfollow does not call it.
            followItem(item, listener, position, logPage, logSource)
        }
    }

    private fun followItem(item: TrendRecommendItem, listener: CommentActionListener2?, position: Int, logPage: String?, logSource: String?) {
        // Set before the request, so onOpenItem rejects taps on this item until onFinish resets
        // it.
        item.doingFollow = true
        UserManager.follow("pymk_feed", item.id.toString()).subscribe(object : ApiSubscriber<FollowResponseBean>() {
            override fun showError(code: Int, message: String) {
                // An empty server message falls back to the follow_fail string.
                val errorText = if (message.isEmpty()) ResourceUtils.getString(R.string.follow_fail) else message
                showToast(errorText)
                listener?.onFollowFailed(position)
            }

            override fun onNetworkError() {
                showToast(R.string.follow_fail)
                listener?.onFollowFailed(position)
            }

            override fun onData(t: FollowResponseBean) {
                // isFollow turns true only on data; a failure leaves it false, so the next tap
                // tries to follow again.
                item.isFollow = true
                listener?.onFollowSuccess(position)
            }

            override fun onFinish() {
                item.doingFollow = false
                // The follow result is logged with recommendSource, while unfollow logs
                // item.reason in that position.
                TrendLogger.reportPymkResult(logPage, logSource, item.id.toString(), item.recommendSource, mode, pageName)
            }
        })
    }

    private fun unfollowItem(item: TrendRecommendItem, logPage: String?, logSource: String?) {
        item.doingFollow = true
        UserManager.unfollow("pymk_feed", item.id.toString()).subscribe(object : ApiSubscriber<EmptyResponse>() {
            override fun showError(code: Int, message: String) {
                // Unfollow errors show the same follow_fail fallback text as follow errors.
                val errorText = if (message.isEmpty()) ResourceUtils.getString(R.string.follow_fail) else message
                showToast(errorText)
            }

            override fun onNetworkError() {
                showToast(R.string.follow_fail)
            }

            override fun onData(t: EmptyResponse) {
                // Only flips the flag; the card is not told, unlike a successful follow.
                item.isFollow = false
            }

            override fun onFinish() {
                item.doingFollow = false
                TrendLogger.reportPymkResultAlt(logPage, logSource, item.id.toString(), item.reason, mode, pageName)
            }

        })
    }

    override fun onFollowClick(postId: String?, trendPostId: String?) {
        // Only logs; no follow request is made here.
        TrendLogger.reportCardWithSourceAsync(postId, trendPostId, source, pageName)
    }

    override fun onTrackExposure(logPage: String?, postId: String?, recommendUserId: Int, recommendUserName: String?, trendPostId: String?) {
        // The async report variant, while onTrackClick uses the synchronous one with the same
        // arguments.
        TrendLogger.reportPymkAsync(logPage, postId, recommendUserId, recommendUserName, trendPostId, source, pageName)
    }

    override fun onTrackClick(logPage: String?, postId: String?, recommendUserId: Int, recommendUserName: String?, trendPostId: String?) {
        TrendLogger.reportPymk(logPage, postId, recommendUserId, recommendUserName, trendPostId, source, pageName)
    }

    private fun addDisposable(b: Disposable) {
        // Created on first use, so a presenter that never sends dislikeItem allocates none.
        compositeDisposable = compositeDisposable ?: CompositeDisposable()
        compositeDisposable?.add(b)
    }
}
