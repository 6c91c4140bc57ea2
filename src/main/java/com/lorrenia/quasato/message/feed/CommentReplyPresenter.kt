/*
 * Sends a reply to a gift message from a comment input view. start listens on RxBus for
 * GiftMessageReplyEvent, stores the target user and recording, and shows an "@name " hint.
 * sendComment then posts the text to that recording, swapping the plain "@name" mention for the
 * formatted tag. Drafts are never shown or saved, and stop disposes every subscription, including
 * posts still in flight.
 */
package com.lorrenia.quasato.message.feed

import android.text.SpannableStringBuilder
import android.text.TextUtils
import com.lorrenia.framework.network.kit.ApiSubscriber
import com.lorrenia.framework.utils.ResourceUtils
import com.lorrenia.framework.utils.rx.RxBus
import com.lorrenia.framework.utils.rx.RxCache
import com.lorrenia.quasato.R
import com.lorrenia.quasato.QuasaToApplication
import com.lorrenia.quasato.comment.bean.CommentItemBean
import com.lorrenia.quasato.comment.input.CommentInputContract
import com.lorrenia.quasato.common.CommonUtils
import com.lorrenia.quasato.general.view.hashtag.HashTagUtils
import com.lorrenia.quasato.message.tracker.MessageTracker
import io.reactivex.disposables.CompositeDisposable

class CommentReplyPresenter(view: CommentInputContract.View) : CommentInputContract.Presenter {
    private val view = view
    private val mHttpClient by lazy { QuasaToApplication.getApplicationComponent().api }
    private val mCompositeDisposable by lazy { CompositeDisposable() }
    /**
     * Stays empty until a reply event arrives; sendComment refuses to post while it is empty.
     */
    private var recordingId = ""
    private var replyUserId = ""
    private var replyUserName = ""

    override fun start() {
        // Each event overwrites the previous target, so the last event before sendComment decides
        // where the reply goes.
        mCompositeDisposable.add(RxBus.getInstance().toObservable(GiftMessageReplyEvent::class.java)
                .compose(RxCache.passThroughTransformer())
                .subscribe {
                    replyUserId = it.replyUserId
                    replyUserName = it.replyName
                    recordingId = it.replyRecordingId
                    view.showReplyHint("", SpannableStringBuilder("@").append(replyUserName).append(" ").toString())
                })
    }

    override fun getDraft(): CharSequence? {
        // 本次回复不需要展示草稿
        return ""
    }

    override fun saveDraft() {
        // 本次回复不需要保存草稿
    }

    override fun stop() {
        // This also cancels any post still in flight, because sendComment registers its subscriber
        // here.
        mCompositeDisposable.dispose()
    }

    override fun sendComment(content: String?) {
        if (recordingId.isEmpty()) {
            view.showError(ResourceUtils.getString(R.string.post_comment_failed))
            return
        }

        val apiSubscriber = object : ApiSubscriber<CommentItemBean>() {
            override fun onNetworkError() {
                CommonUtils.showToast(ResourceUtils.getString(R.string.network_error_toast))
                // Sends network failures through showError with code -1, so they are reported like
                // other errors.
                showError(-1, "network error")
            }

            override fun onData(t: CommentItemBean) {
                onReplied((t))
            }

            override fun onFinish() {}

            fun onReplied(model: CommentItemBean) {
                // 回复之后清空draft
                view.onPostSuccess()
                view.clearInput()

                MessageTracker.MessageReport.reportCommentReply(true, recordingId, 0, "")
            }

            override fun showError(code: Int, message: String) {
                if (!TextUtils.isEmpty(message)) {
                    CommonUtils.showToast(message)
                }
                MessageTracker.MessageReport.reportCommentReply(false, recordingId, code, message)
            }
        }

        // Example: with replyUserName "x1" and content "@x1 hi", "@x1" is replaced by
        // HashTagUtils.formatUserName(replyUserId, "x1"). Null or empty content, or text without
        // the mention, is posted unchanged.
        val contentTemp = if (!TextUtils.isEmpty(content)) {
            val replace1 = String.format("@%s", replyUserName)
            // replace swaps every occurrence, not only the first one.
            if (content?.contains(replace1) == true) {
                val replace2 = HashTagUtils.formatUserName(replyUserId, replyUserName)
                content.replace(replace1, replace2)
            } else {
                content
            }
        } else {
            content
        }

        mHttpClient.postComment(recordingId, contentTemp, apiSubscriber)
        // Registered so that stop can cancel the request.
        mCompositeDisposable.add(apiSubscriber.disposable)
    }

    /**
     * Posted on RxBus to choose a reply target; start copies its fields into the presenter.
     */
    data class GiftMessageReplyEvent(
            val replyUserId: String,
            val replyName: String,
            val replyRecordingId: String
    )
}
