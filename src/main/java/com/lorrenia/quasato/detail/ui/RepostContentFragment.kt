/*
 * Shows a tweet that reposts another one. Above the repost it shows the author and text in a
 * HashTagView, and below that it embeds a child fragment chosen by the repost's tweetType.
 * updateRepostView rebuilds both whenever the view is created or a tweet is bound, but only once
 * the fragment is added and the text view has been found. Tapping the repost container either
 * plays the repost's recording or opens the repost through the SubPagePresenter, and then logs the
 * click. When the repost is missing or not valid, tapping the text shows a dialog that finishes
 * the host activity.
 */
package com.lorrenia.quasato.detail.ui

import android.content.DialogInterface
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.LinearLayout
import androidx.fragment.app.Fragment
import com.lorrenia.framework.fragment.BaseActivity
import com.lorrenia.framework.fragment.mvp.BasePresenter
import com.lorrenia.framework.log.EventLogger
import com.lorrenia.framework.utils.ActivityHelper
import com.lorrenia.framework.utils.Logger2
import com.lorrenia.framework.utils.ResourceUtils
import com.lorrenia.quasato.R
import com.lorrenia.quasato.detail.presenter.ContentPresenter
import com.lorrenia.quasato.detail.presenter.ContentView2
import com.lorrenia.quasato.detail.presenter.SubPagePresenter
import com.lorrenia.quasato.detail.presenter.SubPageView
import com.lorrenia.quasato.detail.presenter2.TweetDetailDefaults
import com.lorrenia.quasato.detail.ui.repost.RepostAudioFragment
import com.lorrenia.quasato.detail.ui.repost.RepostImageFragment
import com.lorrenia.quasato.detail.ui.repost.RepostTextFragment
import com.lorrenia.quasato.detail.ui.repost.RepostVideoFragment
import com.lorrenia.quasato.general.bean.tweet.TweetBean
import com.lorrenia.quasato.general.utils.DialogUtils
import com.lorrenia.quasato.general.view.hashtag.HashTagUtils
import com.lorrenia.quasato.general.view.hashtag.HashTagView
import com.lorrenia.quasato.tweet.model.TweetTrendLogBean

class RepostContentFragment : TextContentFragment(), SubPageView {

    /**
     * Null until onViewCreated finds it, and updateRepostView skips all of its work while it is
     * null.
     */
    private var repostTextView: HashTagView? = null
    /**
     * Holds the child fragment last chosen by updateRepostView. It is not reset between calls, so
     * a tweetType that matches no case keeps the earlier choice.
     */
    private var contentFragment: Fragment? = null

    private var repostContainer: LinearLayout? = null

    override fun presenter(): BasePresenter<*> {
        return this.getRepostPresenter()
    }

    override fun createPresenter(): ContentPresenter<ContentView2> {
        return createRepostPresenter()
    }

    override fun getPresenter(): BasePresenter<*> {
        return createRepostPresenter()
    }

    fun createRepostPresenter(): TweetDetailDefaults {
        return TweetDetailDefaults()
    }

    /**
     * The cast throws ClassCastException if the base presenter is not a SubPagePresenter.
     */
    fun getRepostPresenter(): SubPagePresenter {
        return super.presenter() as SubPagePresenter
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return inflater.inflate(R.layout.fragment_repost_detail_content, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        repostTextView = view.findViewById(R.id.txt_repost_content)
        repostContainer = view.findViewById(R.id.ll_repost_container)
        this.updateRepostView()
    }

    override fun bindTweet(tweetBean: TweetBean) {
        super.bindTweet(tweetBean)
        // bindTweet may run before or after onViewCreated, and both call updateRepostView, so
        // whichever runs last fills the view.
        this.updateRepostView()
    }

    private fun updateRepostView() {
        // Returns early before the fragment is attached, because the method uses activity and
        // childFragmentManager.
        if (!isAdded) {
            return
        }

        if (repostTextView != null) {
            // A repost whose valid flag is null or false is treated like a missing one and takes
            // the else branch.
            if (tweetBean != null && tweetBean?.repost != null && tweetBean?.repost?.valid == true) {
                // The text is the formatted user name, then a colon, then the repost text, or
                // nothing after the colon when that text is null.
                repostTextView?.setXMlText(HashTagUtils.formatText("${HashTagUtils.formatUserName(tweetBean?.repost?.user?.userID, tweetBean?.repost?.user?.stageName)}:${tweetBean?.repost?.text ?: ""}", activity))
                // Clears any listener left from the deleted-content branch, so a tap on the text
                // no longer shows the exit dialog.
                repostTextView?.setOnClickListener(null)

                // Set for the record type even when the recording is neither audio nor video. It
                // makes a container tap play the recording instead of opening the repost.
                var replay = false
                tweetBean?.repost?.apply {
                    when (tweetType) {
                        "text" -> contentFragment = RepostTextFragment.newInstance(this)
                        "image" -> contentFragment = RepostImageFragment.newInstance(this, getLogParams(), containerType)
                        "video" -> contentFragment = RepostVideoFragment.newInstance(this, getLogParams(), containerType)
                        "record" -> {
                            replay = true
                            // A recording that is null, or neither audio nor video, leaves
                            // contentFragment unchanged.
                            if (recoding != null && recoding?.isAudio() == true) {
                                contentFragment = RepostAudioFragment.newInstance(this, this@RepostContentFragment.getLogParams(), containerType)
                            } else if (recoding != null && recoding?.isVideo() == true) {
                                contentFragment = RepostVideoFragment.newInstance(this, this@RepostContentFragment.getLogParams(), containerType)
                            }
                        }
                        else -> {
                        }
                    }
                }

                repostContainer?.setOnClickListener {
                    activity?.apply {
                        if (replay) {
                            // Playback starts at position 0. The cast requires the host to be an
                            // BaseActivity.
                            this@RepostContentFragment.getRepostPresenter().playRecording(tweetBean?.repost?.recoding, 0, this as BaseActivity)
                        } else {
                            tweetBean?.repost?.let {
                                this@RepostContentFragment.getRepostPresenter().openContent(this, it)
                            }
                        }
                    }
                    // In the click log, container_type falls back to sm and sm_id falls back to an
                    // empty string when they are absent.
                    val json = HashMap<String, Any?>()

                    json["container_type"] = containerType ?: "sm"

                    json["sm_id"] = tweetBean?.repost?.tweetId ?: ""
                    // The click is logged after navigation or playback starts. This cast also
                    // assumes an BaseActivity host.
                    EventLogger.getInstance().logClick((activity as BaseActivity).pageName, "content", (activity as BaseActivity).sourceName, json)
                }

                // Sub fragment
                contentFragment?.apply {
                    // replace swaps out any child committed by an earlier update, so repeated
                    // binds show one child at a time.
                    this@RepostContentFragment.childFragmentManager.beginTransaction()
                            .replace(R.id.lyt_repost_content, this@apply)
                            .commit()
                }
            } else {
                // Here the repost is null or not valid, so the text falls back to the repost text,
                // or to an empty string.
                repostTextView?.setXMlText(HashTagUtils.formatText(tweetBean?.repost?.text ?: "", activity))
                repostTextView?.setOnClickListener {
                    showErrorDialog(ResourceUtils.getString(R.string.content_deleted_exit_tips))
                    Logger2.log(smId, "showConfirmExitDialog")
                }
            }
        }
    }

    private fun showErrorDialog(text: String) {
        // The OK button dismisses the dialog and then finishes the host activity, and a touch
        // outside does not cancel it. The dialog is shown only when DialogUtils returned one and
        // ActivityHelper reports that the activity is alive.
        val dialog = DialogUtils.createAlertDialog(activity, null, text, resources.getString(R.string.ok), DialogInterface.OnClickListener { dialog, which ->
            dialog.dismiss()
            activity?.finish()
        })
        dialog?.setCanceledOnTouchOutside(false)
        if (dialog != null && ActivityHelper.checker.isActivityAlive(activity)) {
            dialog.show()
        }
    }

    override fun onDestroyView() {
        super.onDestroyView()
    }

    companion object {
        /**
         * Stores the values under sm_id, key_tweet_log_params and container_type, the same keys
         * that TextContentFragment.newInstance uses.
         */
        fun newInstance(
            smId: String?,
            containerType: String?,
            extra: TweetTrendLogBean?
        ): Fragment {
            val fragment =
                RepostContentFragment()
            val args = Bundle()
            args.putString("sm_id", smId)
            args.putParcelable("key_tweet_log_params", extra)
            args.putString("container_type", containerType)
            fragment.arguments = args
            return fragment
        }
    }
}
