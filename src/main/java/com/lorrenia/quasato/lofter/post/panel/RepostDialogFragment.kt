/*
 * Shows a bubble-style dialog, anchored at a vertical screen position, that offers three actions
 * on one tweet: repost at once, forward through the composer screen, or share. Callers use
 * showRepostConfirm, which builds log params from the tweet and waits for a login check first, or
 * showRepostDialog, which shows the dialog right away. Position, height and tweet travel in the
 * arguments bundle, while logParams, source and trendLog are set as plain fields after
 * construction. Each button logs an event when logParams is set; repost and forward then re-check
 * login before acting, and every action ends by dismissing the dialog.
 */
package com.lorrenia.quasato.lofter.post.panel

import android.os.Bundle
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.collection.ArrayMap
import androidx.fragment.app.DialogFragment
import androidx.fragment.app.FragmentManager
import com.lorrenia.framework.state.StateManager
import com.lorrenia.framework.log.EventLogger
import com.lorrenia.framework.network.kit.ApiSubscriber
import com.lorrenia.framework.utils.DensityUtils
import com.lorrenia.framework.utils.ScreenUtils2
import com.lorrenia.framework.utils.rx.RxBus
import com.lorrenia.framework.utils.rx.RxCache
import com.lorrenia.framework.utils.ext.showAllowingStateLoss
import com.lorrenia.framework.utils.showToast
import com.lorrenia.framework.utils.ToastUtils.showToastResId
import com.lorrenia.quasato.R
import com.lorrenia.quasato.common.CommonUtils
import com.lorrenia.quasato.detail.event.RepostEvent
import com.lorrenia.quasato.general.bean.tweet.TweetBean
import com.lorrenia.quasato.lofter.composer.repository.ComposerRepository
import com.lorrenia.quasato.lofter.post.activity.PicassoActivity
import com.lorrenia.quasato.share.ShareHelper2
import com.lorrenia.quasato.share.ShareHelper4
import com.lorrenia.quasato.tweet.model.TweetTrendLogBean
import com.lorrenia.quasato.user.UserLoginConfig
import com.lorrenia.quasato.user.UserManager
import com.lorrenia.quasato.user.tourist.LoginStatusHelper
import io.reactivex.functions.Consumer

class RepostDialogFragment: DialogFragment() {

    /**
     * Filled from the arguments bundle in onCreate; getInt gives 0 when a key is absent.
     */
    private var positionY: Int? = null
    private var viewHeight: Int? = null
    private var tweetBean: TweetBean? = null

    /**
     * These three are assigned only by showRepostDialog and are not stored in arguments, so an
     * instance recreated from saved state has them null and the log calls do nothing.
     */
    private var logParams: Map<String, Any>? = null
    private var source: String? = null
    private var trendLog: TweetTrendLogBean? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Theme 0 keeps the default dialog theme, and only the title bar is removed.
        setStyle(DialogFragment.STYLE_NO_TITLE, 0)
        arguments?.apply {
            positionY = getInt(DIALOG_POSITION)
            viewHeight = getInt(ITEM_HEIGHT)
            tweetBean = getParcelable(TWEET_BEAN)
        }
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        // A transparent window background lets the bubble drawable set on layout_background supply
        // the visible shape and arrow.
        requireDialog().window.setBackgroundDrawableResource(R.color.transparent)

        val view = inflater.inflate(R.layout.fragment_re_post_dialog, container, false)

        // The event is logged before the login check, so it is recorded even if the user then
        // declines to log in; repost() runs only when the check emits true.
        view.findViewById<View>(R.id.tv_dire_forward).setOnClickListener {

            logFastRepost(logParams, source, trendLog)

            LoginStatusHelper(activity)
                .requireLogin(false, UserLoginConfig.repostTip)
                .subscribe(Consumer<Boolean> {
                    if (it) {
                        repost()
                    }
                })
        }

        // Same login gate as the fast repost button, but on success it opens the composer instead
        // of reposting at once.
        view.findViewById<View>(R.id.tv_forward).setOnClickListener {

            logRepost(logParams, source, trendLog)

            LoginStatusHelper(activity)
                .requireLogin(false, UserLoginConfig.repostTip)
                .subscribe(Consumer<Boolean> {
                    if (it) {
                        forward()
                    }
                })
        }

        // Sharing has no login gate.
        view.findViewById<View>(R.id.tv_share).setOnClickListener {
            share()
        }

        // Dialogs whose anchor is at or above this threshold open 10dp below positionY with an up
        // arrow; others open 200dp above it with a down arrow. For example, positionY 300 on a
        // 1920px-tall screen gives 300 <= 960, so y = 300 + dpToPx(10).
        if ((positionY ?: 0) <= (ScreenUtils2.getScreenHeight() / 2)) {
            requireDialog().window.setGravity(Gravity.TOP)
            val params = requireDialog().window.attributes
            params.width = ViewGroup.LayoutParams.MATCH_PARENT
            params.y = (positionY ?: 0) + DensityUtils.dpToPx(10f)
            // The changed attributes are assigned back to the window so the new width and offset
            // are applied.
            requireDialog().window.attributes = params
            // 改变方向
            view.findViewById<View>(R.id.layout_background).setBackgroundResource(R.drawable.bg_bubble_arrow_up)
        } else {
            requireDialog().window.setGravity(Gravity.TOP)
            val params = requireDialog().window.attributes
            params.width = ViewGroup.LayoutParams.MATCH_PARENT
            // With the anchor in the lower half, for example positionY 1500 on a 1920px screen at
            // density 3, y is 1500 - 600 = 900, which places the bubble above the anchor.
            params.y = (positionY ?: 0) - DensityUtils.dpToPx(200f)
            requireDialog().window.attributes = params
            // 改变方向
            view.findViewById<View>(R.id.layout_background).setBackgroundResource(R.drawable.bg_bubble_arrow_down)
        }
        return view
    }

    private fun repost() {
        // Copying the mutable field into a local val lets it be captured unchanged by the
        // callback.
        val bean = tweetBean

        bean?.let {
            // The callback holds only the bean, not the fragment. dismiss() below runs right after
            // subscribing, without waiting for the result.
            ComposerRepository.repostTweet(bean)?.compose(RxCache.passThroughTransformer())?.subscribe(RepostCallback(bean))
        }

        // Runs even when tweetBean is null or repostTweet returns null, in which case nothing is
        // sent.
        dismiss()
    }

    /**
     * A nested class with no link to the fragment, so it can outlive the dismissed dialog.
     */
    class RepostCallback(private val tweetBean: TweetBean) : ApiSubscriber<TweetBean>() {
        override fun onData(bean: TweetBean?) {
            showToastResId(R.string.repost_toast_tips)
            // The event carries the original tweet's id, or "-1" when it has none, together with
            // the bean returned by the server, so listeners can match the repost to the source
            // tweet.
            RxBus.getInstance().post(RepostEvent(tweetBean.tweetId ?: "-1", bean))
        }

        override fun showError(code: Int, message: String?) {
            // Prefers the server's message and falls back to the generic repost-failure string
            // when the message is null.
            message?.let { showToast(it) } ?: showToastResId(R.string.repost_fail)
        }

        override fun onFinish() {
            // Do nothing
        }

        override fun onNetworkError() {
        }
    }

    fun forward() {
        tweetBean?.apply {
            // Opens the composer with the tweet and its trend log; dismiss() follows whether or
            // not a tweet was set.
            PicassoActivity.launcher.launch(activity, this, trendLog)
        }

        dismiss()
    }

    fun share() {
        // The share event is logged before any check on the tweet's type.
        logShare(logParams, source, trendLog)

        showShareDialog()
    }

    private fun showShareDialog() {
        tweetBean?.let { bean ->
            if (bean.tweetType == "record") {
                bean.recoding?.let { recording ->
                    val highlight = ShareHelper2.buildRecordingShareParams(recording)
                    bean.user?.let {
                        ShareHelper4.showRecordingShare(
                            fragmentManager,
                            it,
                            recording.userId == UserManager.getUserId(),
                            !recording.recording.is_public,
                            StateManager.getInstance().getSessionId() ?: "",
                            true,
                            0,
                            highlight,
                            recording.recording,
                            trendLog)
                    }
                }
            } else {
                // Every other tweet type uses the tweet-detail share sheet, with an empty string
                // when there is no session id.
                ShareHelper4.showTweetDetail(fragmentManager, bean, StateManager.getInstance().getSessionId() ?: "", true, trendLog)
            }
        }
        dismiss()
    }

    private fun logFastRepost(params: Map<String, Any>?, source: String?, trendLog: TweetTrendLogBean?) {
        params?.apply {
            // The cast lets toParams write the trend-log fields into the caller's map in place;
            // that same map is then logged under the event name, with an empty string when source
            // is null.
            TweetTrendLogBean.CREATOR.toParams(this as MutableMap<String, Any>, trendLog)
            EventLogger.getInstance().logEvent(source ?: "", "fast_repost", "", this)
            //事件上报
        }
    }

    private fun logRepost(params: Map<String, Any>?, source: String?, trendLog: TweetTrendLogBean?) {
        params?.apply {
            // Same as logFastRepost, but the event name is "repost".
            TweetTrendLogBean.CREATOR.toParams(this as MutableMap<String, Any>, trendLog)
            EventLogger.getInstance().logEvent(source ?: "", "repost", "", this)
            //事件上报
        }
    }

    private fun logShare(params: Map<String, Any>?, source: String?, trendLog: TweetTrendLogBean?) {
        params?.apply {
            // Same as logFastRepost, but the event name is "share".
            TweetTrendLogBean.CREATOR.toParams(this as MutableMap<String, Any>, trendLog)
            EventLogger.getInstance().logEvent(source ?: "", "share", "", this)
            //事件上报
        }
    }

    override fun onStart() {
        super.onStart()
        // Runs after the dialog window has been shown, so the full-width, content-height layout
        // holds when the dialog starts.
        requireDialog().window.setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT)
    }

    override fun onDestroyView() {
        super.onDestroyView()
    }

    companion object {
        private const val ITEM_HEIGHT = "view_height"
        private const val DIALOG_POSITION = "position_y"
        private const val TWEET_BEAN = "tweet_bean"

        /**
         * Only position, height and tweet are saved in the bundle; the logging fields must be set
         * separately on the returned instance.
         */
        fun newInstance(position: Int, height: Int, tweetBean: TweetBean): RepostDialogFragment {
            val fragment = RepostDialogFragment()
            val bundle = Bundle()
            bundle.putInt(DIALOG_POSITION, position)
            bundle.putInt(ITEM_HEIGHT, height)
            bundle.putParcelable(TWEET_BEAN, tweetBean)
            fragment.arguments = bundle
            return fragment
        }

        fun showRepostConfirm(fragmentManager: FragmentManager?,
                              positionY: Int, viewHeight: Int,
                              tweetBean: TweetBean,
                              source: String?,
                              trendLog: TweetTrendLogBean?) {
            // A null FragmentManager means nothing is shown and no login check runs.
            fragmentManager?.run {
                confirmRepost(this, positionY, viewHeight, tweetBean, buildLogParams(tweetBean), source, trendLog)
            }
        }


        /**
         * Shows the dialog with no login check; state loss is allowed, so the dialog can be shown
         * after the host has saved its state.
         */
        fun showRepostDialog(fragmentManager: FragmentManager?,
                             positionY: Int, viewHeight: Int,
                             tweetBean: TweetBean,
                             logParams: Map<String, Any>,
                             source: String?,
                             trendLog: TweetTrendLogBean?) {
            fragmentManager?.run {
                newInstance(positionY, viewHeight, tweetBean).apply {
                    this.logParams = logParams
                    this.source = source
                    this.trendLog = trendLog
                }.showAllowingStateLoss(this, RepostDialogFragment::class.java.simpleName)
            }
        }

        private fun confirmRepost(fragmentManager: FragmentManager,
                          positionY: Int,
                          viewHeight: Int,
                          tweetBean: TweetBean,
                          logParams: Map<String, Any>,
                          source: String?,
                          trendLog: TweetTrendLogBean?) {
            // Uses the application context instead of an activity, since this companion method has
            // none.
            LoginStatusHelper(CommonUtils.getContext())
                .requireLogin(false, UserLoginConfig.repostTip)
                .subscribe(RepostConfirmListener(fragmentManager, positionY, viewHeight, tweetBean, logParams, source, trendLog))
        }

        /**
         * Carries every argument across the asynchronous login check so the dialog can be built
         * once the check emits.
         */
        private class RepostConfirmListener(private val fragmentManager: FragmentManager,
                                            private val positionY: Int,
                                            private val viewHeight: Int,
                                            private val tweetBean: TweetBean,
                                            private val logParams: Map<String, Any>,
                                            private val source: String?,
                                            private val trendLog: TweetTrendLogBean?)
            : Consumer<Boolean> {

            override fun accept(success: Boolean) {
                if (success)
                    // A false result from the login check leaves the dialog unshown.
                    showRepostDialog(fragmentManager, positionY, viewHeight, tweetBean, logParams, source, trendLog)
            }
        }

        /**
         * Returns a mutable ArrayMap, which the log methods' cast relies on; with a null tweet it
         * returns an empty map.
         */
        private fun buildLogParams(tb: TweetBean?): Map<String, Any> {
            val params = ArrayMap<String, Any>()

            tb?.tweetId?.let { params["sm_id"] = it }
            tb?.tweetType?.let {
                // For a repost, the inner tweet's type is appended, so a repost of a "text" tweet
                // gives container_type "repost_text"; when tweetType is null, the key is left out.
                if (it == "repost") {
                    params["container_type"] = "repost_" + tb.repost?.tweetType
                } else {
                    params["container_type"] = it
                }
            }

            return params
        }
    }

}
