/*
 * Shows a comment input dialog. A tap on send posts the trimmed text through the app's API client
 * as a new comment or as a reply, then announces the returned comment on RxBus and closes the
 * dialog. The reply target, the hint name and the log fields all come from the bundle that
 * newInstance builds, and each is read the first time it is used. The subscriber field works as an
 * in-flight flag: send sets it before subscribing, onFinish clears it, and onDestroyView disposes
 * it and clears it. Each accepted send is logged before the request starts.
 */
package com.lorrenia.quasato.detail.ui.comment

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.EditText
import android.widget.TextView
import androidx.fragment.app.DialogFragment
import com.lorrenia.framework.log.EventLogger
import com.lorrenia.framework.log.source.LogSource
import com.lorrenia.framework.network.kit.ApiSubscriber
import com.lorrenia.framework.utils.ResourceUtils
import com.lorrenia.framework.utils.rx.RxBus
import com.lorrenia.framework.utils.showToast
import com.lorrenia.quasato.QuasaToApplication
import com.lorrenia.quasato.R
import com.lorrenia.quasato.detail.bean.CommentBean
import com.lorrenia.quasato.detail.event.CommentAddEvent
import com.lorrenia.quasato.tweet.model.TweetTrendLogBean
import io.reactivex.android.schedulers.AndroidSchedulers

/**
 * The input panel for a comment on a tweet, or for a reply to one of its comments when a reply id
 * is given. A sent comment is posted as CommentAddEvent, which the comment lists pick up.
 */
class CommentInputFragment : DialogFragment() {

    /**
     * Null when the fragment was built without arguments, and in that case it is still passed to
     * sendComment unchanged.
     */
    private val tweetId: String? by lazy { arguments?.getString(KEY_TWEET_ID) }
    /**
     * Null or empty means a comment on the tweet itself. It is passed unchanged to sendComment and
     * CommentAddEvent, but it is logged only when it is non-empty.
     */
    private val replyId: String? by lazy { arguments?.getString(KEY_REPLY_ID) }
    private val replyUserId: String? by lazy { arguments?.getString(KEY_REPLY_USER_ID) }
    private val replyUserName: String? by lazy { arguments?.getString(KEY_REPLY_USER_NAME) }

    private var edtInput: EditText? = null
    private var txtSend: TextView? = null
    /**
     * Set by send before the request starts and cleared in onFinish or onDestroyView; while it is
     * set, send returns at once.
     */
    private var subscriber: ApiSubscriber<CommentBean>? = null

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return inflater.inflate(R.layout.fragment_detail_comment_input, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        edtInput = view.findViewById(R.id.edt_comment_input)
        txtSend = view.findViewById(R.id.txt_comment_send)
        // A missing or empty reply name falls back to the plain comment hint; otherwise the name
        // is formatted into the reply hint.
        edtInput?.hint = if (replyUserName.isNullOrEmpty()) {
            ResourceUtils.getString(R.string.player_comment_input_hint)
        } else {
            ResourceUtils.getString(R.string.player_comment_reply_hint, replyUserName)
        }
        txtSend?.setOnClickListener { send() }
    }

    private fun send() {
        val text = edtInput?.text?.toString()?.trim()
        // Nothing is sent for blank input or while a send is running.
        if (text.isNullOrEmpty() || subscriber != null) return
        // Logged before the request is made, so a send that later fails is still logged.
        logSend()
        val sending = object : ApiSubscriber<CommentBean>() {
            override fun onData(t: CommentBean?) {
                // Posts the returned comment together with this dialog's reply ids so that
                // listeners can place it; t may be null and is passed on unchanged.
                RxBus.getInstance().post(CommentAddEvent(t, 0, replyId, replyUserId))
                edtInput?.setText("")
                // The state-loss variant lets the dismiss run even if the response arrives after
                // the host has saved its state.
                dismissAllowingStateLoss()
            }

            override fun showError(errorCode: Int, error: String?) {
                // Falls back to the generic network error text when the server gives no message.
                showToast(error ?: ResourceUtils.getString(R.string.network_error))
            }

            override fun onNetworkError() {
                showToast(ResourceUtils.getString(R.string.network_error))
            }

            override fun onFinish() {
                // Clearing the field lets the next tap on send start a new request.
                subscriber = null
            }
        }
        // Assigned before subscribe, so a second tap during the request is stopped by the check
        // above.
        subscriber = sending
        // Callbacks are moved to the main thread because they touch views and show toasts.
        QuasaToApplication.getAppComponent().apiClient
            .sendComment(tweetId, text, replyId, replyUserId)
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe(sending)
    }

    private fun logSend() {
        // Logging needs the hosting activity to be a LogSource; with any other host, the send goes
        // out unlogged.
        val source = activity as? LogSource ?: return
        val params = HashMap<String, Any?>()
        params["sm_id"] = tweetId
        // Defaults to "sm" when the caller gave no container type.
        params["container_type"] = arguments?.getString(KEY_CONTAINER_TYPE) ?: "sm"
        if (!replyId.isNullOrEmpty()) params["comment_id"] = replyId
        // sm_type is added only when newInstance got withSmType true; a missing smType is then
        // logged as an empty string.
        if (arguments?.getBoolean(KEY_WITH_SM_TYPE) == true) params["sm_type"] = arguments?.getString(KEY_SM_TYPE) ?: ""
        // Merges the tweet's own log fields into params; the bundle entry is null when newInstance
        // got no dataSource.
        TweetTrendLogBean.toParams(params, arguments?.getParcelable(KEY_TWEET_LOG_PARAMS))
        EventLogger.getInstance().logEvent(source.getPageName(), "send_comment", source.getSourceName(), params)
    }

    override fun onDestroyView() {
        // Disposing drops a pending response, so onData cannot touch the views or dismiss the
        // dialog after they are gone.
        subscriber?.dispose()
        subscriber = null
        super.onDestroyView()
    }

    companion object {
        private const val KEY_TWEET_ID = "sm_id"
        private const val KEY_REPLY_ID = "reply_id"
        private const val KEY_REPLY_USER_ID = "reply_user_id"
        private const val KEY_REPLY_USER_NAME = "reply_user_name"
        private const val KEY_TWEET_LOG_PARAMS = "key_tweet_log_params"
        private const val KEY_CONTAINER_TYPE = "container_type"
        private const val KEY_WITH_SM_TYPE = "with_sm_type"
        private const val KEY_SM_TYPE = "sm_type"

        /**
         * @param replyId       the comment replied to; null for a comment on the tweet itself
         * @param withSmType    whether the send is logged with [smType]
         */
        fun newInstance(
            tweetId: String?,
            replyId: String? = null,
            replyUserId: String? = null,
            replyUserName: String? = null,
            dataSource: TweetTrendLogBean? = null,
            containerType: String? = null,
            withSmType: Boolean = false,
            smType: String? = null
        ): CommentInputFragment {
            // Every value goes into the bundle, nulls included, so a recreated fragment reads the
            // same arguments through its lazy fields.
            val bundle = Bundle()
            bundle.putString(KEY_TWEET_ID, tweetId)
            bundle.putString(KEY_REPLY_ID, replyId)
            bundle.putString(KEY_REPLY_USER_ID, replyUserId)
            bundle.putString(KEY_REPLY_USER_NAME, replyUserName)
            bundle.putParcelable(KEY_TWEET_LOG_PARAMS, dataSource)
            bundle.putString(KEY_CONTAINER_TYPE, containerType)
            bundle.putBoolean(KEY_WITH_SM_TYPE, withSmType)
            bundle.putString(KEY_SM_TYPE, smType)
            val fragment = CommentInputFragment()
            fragment.arguments = bundle
            return fragment
        }
    }
}
