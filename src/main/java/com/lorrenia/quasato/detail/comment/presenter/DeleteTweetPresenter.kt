/*
 * Deletes either a tweet comment or a recording, depending on the "type" extra, and reports the
 * outcome to the user and to other screens. The fields are read lazily from intent2's extras, so
 * each one is fetched on first access rather than at construction. loadComments sends the request
 * to one of two private methods. Each builds an ApiSubscriber whose onData posts an RxBus event,
 * shows a toast and calls view?.onCommentAdded(). Each subscription's disposable is passed to
 * addDisposable right after subscribing.
 */
package com.lorrenia.quasato.detail.comment.presenter

import android.os.Parcelable
import com.lorrenia.framework.log.EventLogger
import com.lorrenia.framework.log.source.LogSource
import com.lorrenia.framework.network.converter.EmptyResponse
import com.lorrenia.framework.network.kit.ApiSubscriber
import com.lorrenia.framework.utils.ResourceUtils
import com.lorrenia.framework.utils.rx.RxBus
import com.lorrenia.framework.utils.showToast
import com.lorrenia.quasato.R
import com.lorrenia.quasato.QuasaToApplication
import com.lorrenia.quasato.api.QuasatoApiClient
import com.lorrenia.quasato.detail.event.CommentDeleteEvent
import com.lorrenia.quasato.detail.event.TweetCommentDeleteEvent
import com.lorrenia.quasato.detail.presenter.log.CommentPresenter
import com.lorrenia.quasato.detail.presenter.log.CommentView
import com.lorrenia.quasato.general.bean.tweet.TweetBean
import com.lorrenia.quasato.tweet.action.deleteTweet
import com.lorrenia.quasato.tweet.model.TweetTrendLogBean

/**
 * 删除Tweet评论
 *
 */
class DeleteTweetPresenter(logParam: LogSource) : CommentPresenter(logParam) {

    val httpClient: QuasatoApiClient by lazy { QuasaToApplication.getApplicationComponent().api() }
    /**
     * Each lazy value is read once from intent2.extras on first access, so later changes to the
     * intent's extras are not seen.
     */
    override val tweetId: String? by lazy { intent2.extras.getString("tweet_id") }
    override val userId: String? by lazy { intent2.extras.getString("user_id") }
    override val id: String? by lazy { intent2.extras.getString("id") }
    override val replyUsername: String? by lazy { intent2.extras.getString("reply_username") }
    /**
     * Bundle.getInt returns 0 when the key is absent, so this is never null, and a missing "type"
     * selects the comment deletion path in loadComments.
     */
    override val type: Int? by lazy { intent2.extras.getInt("type") }
    override val dataSource: TweetTrendLogBean? by lazy { (intent2.extras.getParcelable<Parcelable>("key_tweet_log_params") as? TweetTrendLogBean) }
    override val containerType: String? by lazy { intent2.extras.getString("container_type") }

    override var tweetBean: TweetBean? = null

    override fun attachView(view: CommentView) {
        super.attachView(view)
        // Unlike the lazy fields above, tweetBean is read eagerly here, after super.attachView
        // has run.
        this.tweetBean = intent2.extras.getParcelable("tweet_bean")
    }

    override fun loadComments() {
        // Any value other than 0 and 1 falls through the when, with no request and no feedback.
        when (type) {
            0 -> {
                deleteComment()
            }
            1 -> {
                deleteRecording()
            }
        }
    }

    private fun deleteRecording() {
        val subscriber = object : ApiSubscriber<EmptyResponse>() {
            override fun onNetworkError() {
                showToast(ResourceUtils.getString(R.string.no_network_toast))
            }

            override fun showError(code: Int, message: String) {
                showToast(ResourceUtils.getString(R.string.failed_to_delete_recording))
            }

            override fun onFinish() {
            }

            override fun onData(model: EmptyResponse) {
                // Null ids are posted as empty strings. For example, tweetId null and id "42"
                // gives TweetCommentDeleteEvent("", "42", userId ?: "").
                RxBus.getInstance().post(TweetCommentDeleteEvent(tweetId ?: "", id ?: "", userId
                        ?: ""))
                showToast(ResourceUtils.getString(R.string.delete_comment_success))
                view?.onCommentAdded()
            }
        }
        // With a null id no request is made and the subscriber is never subscribed. The id is sent
        // to deleteTweet, not to the comment endpoint.
        id?.let {
            deleteTweet(it)
                    .subscribe(subscriber)
            addDisposable(subscriber.disposable)
        }

    }

    private fun deleteComment() {
        val subscriber = object : ApiSubscriber<EmptyResponse>() {

            override fun showError(code: Int, message: String?) {
                showToast(R.string.failed_to_delete_recording)
            }

            override fun onFinish() {
                // Logs a "delete" event with result "success" when mode is true and "failed"
                // otherwise. The recording path above logs nothing in its onFinish.
                val param = HashMap<String, Any>()
                if (mode) {
                    param["result"] = "success"
                } else {
                    param["result"] = "failed"
                }
                EventLogger.getInstance().logEvent(logParam.getPageName(), "delete", logParam.getSourceName(), param)
            }

            override fun onData(model: EmptyResponse?) {
                RxBus.getInstance().post(CommentDeleteEvent(tweetId ?: "", id ?: ""))
                showToast(ResourceUtils.getString(R.string.delete_comment_success))
                view?.onCommentAdded()
            }

            override fun onNetworkError() {
                showToast(R.string.no_network_toast)
            }
        }
        httpClient.deleteTweetComment(tweetId, id).subscribe(subscriber)
        addDisposable(subscriber.disposable)
    }
}
