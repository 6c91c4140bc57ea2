/*
 * A bottom-sheet dialog fragment offering dislike, report and cancel actions for a tweet, handing
 * the work to a PlayDetailSharePresenter through the MVP base class. show() builds a
 * TweetTrendLogBean from the tweet and track id, stores it in the arguments and gives the tweet to
 * the presenter before showing. Once the view exists, the bean is read back and the presenter is
 * set to tab 3 and opened. Dislike passes the bean to the presenter, report starts the presenter's
 * share click, and cancel dismisses. The presenter's dismissDialog callback posts a
 * DislikeFinishActivityEvent on RxBus instead of closing the fragment.
 */
package com.lorrenia.quasato.trend.dialog

import android.app.Dialog
import android.content.Context
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentManager
import com.google.android.material.bottomsheet.BottomSheetDialog
import com.lorrenia.framework.fragment.mvp.MvpFragment
import com.lorrenia.framework.utils.rx.RxBus
import com.lorrenia.framework.utils.ext.showAllowingStateLoss
import com.lorrenia.quasato.R
import com.lorrenia.quasato.general.bean.tweet.TweetBean
import com.lorrenia.quasato.share.model.DislikeFinishActivityEvent
import com.lorrenia.quasato.share.ui.PlayDetailSharePresenter
import com.lorrenia.quasato.share.ui.SharePresenter
import com.lorrenia.quasato.share.ui.ShareDialogView
import com.lorrenia.quasato.tweet.model.TweetTrendLogBean

class TrendCloseTweetDialogFragment : MvpFragment<SharePresenter, ShareDialogView>(), ShareDialogView {

    private var dislikeView: View? = null
    private var reportView: View? = null
    private var closeView: View? = null
    /**
     * Filled only in loadArguments, so a dislike tap before onViewCreated does nothing.
     */
    private var tweetLogBean: TweetTrendLogBean? = null


    companion object {
        private const val TWEET_PARAMS = "key_tweet_log_params"
        /**
         * The bean goes into the fragment arguments, which the framework restores when the
         * fragment is recreated; a null bean is stored as null.
         */
        fun newInstance(bean: TweetTrendLogBean?): TrendCloseTweetDialogFragment {
            return TrendCloseTweetDialogFragment().apply {
                arguments = Bundle().apply {
                    putParcelable(TWEET_PARAMS, bean)
                }
            }
        }

        /**
         * A null manager returns without showing. The bean gets the track id, an empty string, the
         * tweet's grade and rInfo, and null.
         */
        fun show(fm: FragmentManager?, mTweetBean: TweetBean, trackId: String?) {
            fm ?: return
            newInstance(TweetTrendLogBean(trackId, "", mTweetBean.grade,
                mTweetBean.rInfo, null)).also { dialog ->
                dialog.setTweet(mTweetBean)
            }.showAllowingStateLoss(fm, "TrendCloseTweetDialogFragment")
        }
    }

    override fun createPresenter(): SharePresenter {
        return PlayDetailSharePresenter()
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        val view = inflater.inflate(R.layout.dialog_trend_close_tweet, container, false)
        dislikeView = view.findViewById(R.id.tv_dislike)
        dislikeView?.setOnClickListener {
            onDislike()
        }
        reportView = view.findViewById(R.id.tv_report)
        reportView?.setOnClickListener {
            onReport()
        }
        closeView = view.findViewById(R.id.tv_cancel)
        closeView?.setOnClickListener {
            // Cancel goes through showError, which just dismisses, allowing state loss.
            showError()
        }
        return view
    }

    override fun onCreateDialog(savedInstanceState: Bundle?): Dialog {
        val currentContext = context
        val activityContext = activity as Context
        // Uses the fragment's own theme, so the bottom sheet takes the style set on the fragment.
        return BottomSheetDialog(currentContext ?: activityContext, theme)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        loadArguments()
    }


    private fun loadArguments() {
        // A missing argument leaves tweetLogBean null.
        tweetLogBean = arguments?.getParcelable<TweetTrendLogBean>(TWEET_PARAMS) as? TweetTrendLogBean
        presenter.setTabIndex(3)
        // requireContext is valid here because onViewCreated runs while the fragment is attached.
        presenter.openTweetDetail(requireContext())
    }

    fun setTweet(tweet: TweetBean?) {
        tweet?.let { presenter.showTweet(it) }
    }


    fun onDislike() {
        tweetLogBean?.let { presenter.setTrendLog(it) }
    }

    fun onReport() {
        val currentContext = context
        val activityContext = activity as Context
        presenter.onShareClick(currentContext ?: activityContext)
    }

    override fun show(manager: FragmentManager, tag: String?) {
        super.show(manager, tag)
    }

    /**
     * The loading state is ignored; the dialog shows no progress.
     */
    override fun setLoadingVisible(visible: Boolean) {

    }

    /**
     * Any presenter error closes the dialog.
     */
    override fun showError() {
        dismissAllowingStateLoss()
    }

    override fun dismissDialog() {
        // Only posts the event; whoever listens for it decides what closes.
        RxBus.getInstance().post(DislikeFinishActivityEvent())
    }

    override fun getHostFragment(): Fragment {
        return this
    }

    /**
     * Cleared in onDestroyView so the cache holds nothing from a destroyed view hierarchy.
     */
    private var `_$_findViewCache`: HashMap<Any, Any>? = null

    fun clearCachedViews() {
        if (`_$_findViewCache` != null) {
            `_$_findViewCache`!!.clear()
        }
    }



    override fun onDestroyView() {
        super.onDestroyView()
        clearCachedViews()
    }


}
