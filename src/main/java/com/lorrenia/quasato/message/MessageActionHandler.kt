/*
 * Handles the actions raised by rows of the message list for one activity: replying, fetching a
 * recording to join, following a user, and opening links. Network calls go through the HttpClient
 * taken from the application component, and their disposables are gathered in one
 * CompositeDisposable. Outcomes are reported to MessageTracker and failures are shown as toasts.
 * Every link opened here passes through onOpenProfile, which appends playDataSource when it is
 * set.
 */
package com.lorrenia.quasato.message

import com.lorrenia.framework.fragment.BaseActivity
import com.lorrenia.framework.network.kit.ApiSubscriber
import com.lorrenia.framework.utils.ResourceUtils
import com.lorrenia.framework.utils.rx.RxBus
import com.lorrenia.framework.utils.ext.isActivityActive
import com.lorrenia.framework.utils.showToast
import com.lorrenia.framework.utils.showToastResId
import com.lorrenia.quasato.R
import com.lorrenia.quasato.QuasaToApplication
import com.lorrenia.quasato.api.HttpClient
import com.lorrenia.quasato.helper.UrlHelper
import com.lorrenia.quasato.general.bean.Recordings
import com.lorrenia.quasato.message.adapter.MessageListAdapter
import com.lorrenia.quasato.message.feed.CommentReplyPresenter
import com.lorrenia.quasato.message.util.MessageRouter
import com.lorrenia.quasato.message.tracker.MessageTracker
import com.lorrenia.quasato.songcache.CollabJoiner
import com.lorrenia.quasato.user.UserManager
import com.lorrenia.quasato.user.model.FollowResponseBean
import io.reactivex.disposables.CompositeDisposable

class MessageActionHandler(private val activity: BaseActivity, private val playDataSource: String?) : MessageListAdapter.MessageActionListener {
    private val mCompositeDisposable by lazy { CompositeDisposable() }
    /**
     * The component's api is cast to HttpClient, so this throws on first use if the component
     * supplies another type.
     */
    private val mHttpClient by lazy {
        val component = QuasaToApplication.getApplicationComponent()
        component.api as HttpClient
    }

    override fun onSendMessage(replyUserId: String, replyUserName: String, replyRecordingId: String) {
        MessageTracker.reportReply("", "", replyRecordingId)
        // The reply is handed off as an RxBus event carrying the target user and recording, for
        // whoever subscribes to GiftMessageReplyEvent.
        RxBus.getInstance().post(CommentReplyPresenter.GiftMessageReplyEvent(replyUserId, replyUserName, replyRecordingId))
    }

    /**
     * This fetches the recording by id and, on success, joins it through CollabJoiner after
     * tracking the row position as a success.
     */
    override fun onRequestFollow(position: Int, recordingId: String?) {
        val disposable = object : ApiSubscriber<Recordings>() {
            override fun showError(code: Int, message: String) {
                MessageTracker.trackRecording(position, false, code, message)
                // Code 200009 gets the recording-unavailable toast. Every other code, including
                // the -1 used for network errors, gets the generic network error toast.
                if (code == 200009) {
                    showToastResId(R.string.recording_unavailable_toast)
                } else {
                    showToastResId(R.string.network_error_toast)
                }
            }

            override fun onNetworkError() {
                // Routing through showError with -1 means a network failure is tracked as a failed
                // attempt and shows the network error toast.
                showError(-1, "network error")
            }

            override fun onData(model: Recordings) {
                MessageTracker.trackRecording(position, true, 0, "")
                CollabJoiner.join(activity, model, -1, activity)
            }

            override fun onFinish() {
            }


        }
        mHttpClient.fetchRecordingRx(recordingId).subscribe(disposable)
        // The disposable is taken after subscribe, so it refers to the live subscription.
        mCompositeDisposable.add(disposable.getDisposable())
    }

    override fun onFollowResult(position: Int, userId: String?, callback: ApiSubscriber<FollowResponseBean>) {
        // A null userId does nothing at all, and the caller's callback is never subscribed.
        userId?.let { uid ->
            val source = when (MessageTracker.currentPage) {
                "notification_you" -> "message_you"
                "notification_following" -> "message_following"
                else -> ""
            }
            // The follow source is "message_you" or "message_following", depending on the
            // tracker's current page, and is empty on any other page.
            val observer = UserManager.followUser(source, uid)
            // This subscriber owns the user feedback: it tracks the result and shows a toast on
            // failure. The caller's callback is subscribed separately so the adapter gets its own
            // result.
            observer.subscribe(object : ApiSubscriber<FollowResponseBean>() {
                override fun onNetworkError() {
                    showError(-1, "network error")
                }

                override fun onData(bean: FollowResponseBean?) {
                    MessageTracker.trackFollow(position, true, 0, "")
                }

                override fun onFinish() {
                }

                override fun showError(code: Int, errorMessage: String?) {
                    // The server's message is shown when present; otherwise the follow_fail string
                    // is shown.
                    showToast(errorMessage ?: ResourceUtils.getString(R.string.follow_fail))
                    MessageTracker.trackFollow(position, false, code, errorMessage)
                }
            })
            observer.subscribe(callback)
            // Only the callback's disposable is added to the composite.
            mCompositeDisposable.add(callback.getDisposable())
        }
    }

    override fun onRemoveMessage(recId: String) {
        // The recording URL for recId is routed through onOpenProfile, so the activity check and
        // the source appending apply to it too.
        onOpenProfile(MessageRouter.getRecordingUrl(recId))
    }

    override fun onOpenProfile(url: String) {
        // Navigation is skipped when the activity is no longer active.
        if (activity.isActivityActive()) {
            // With playDataSource null or "", the URL is opened unchanged. Otherwise UrlHelper
            // adds the source to it.
            val link = if (!playDataSource.isNullOrEmpty()) {
                UrlHelper.appendSource(url, playDataSource)
            } else {
                url
            }
            MessageRouter.openUrl(activity, link)
        }
    }
}
