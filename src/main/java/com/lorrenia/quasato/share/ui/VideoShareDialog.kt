/*
 * Shows a bottom sheet with two ways to share a video tweet, as a link or as a file, and a cancel
 * button. The companion's show builds tracking values from the tweet, creates the sheet with the
 * tweet in its arguments and sets the other values directly on the instance. Each share button
 * logs an event, shows a blocking LoadingDialog, asks ShareParamsFactory.loadLink for the link and
 * dismisses the sheet. The link callback then opens the share straight away. The file callback
 * first resolves video paths and opens a ShareDownloadDialog before sharing.
 */
package com.lorrenia.quasato.share.ui

import com.lorrenia.quasato.share.ShareParamsFactory
import android.app.Dialog
import android.content.Context
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.collection.ArrayMap
import androidx.fragment.app.DialogFragment
import androidx.fragment.app.FragmentManager
import com.google.android.material.bottomsheet.BottomSheetDialog
import com.lorrenia.common.view.LoadingDialog
import com.lorrenia.framework.fragment.BaseFragment
import com.lorrenia.framework.state.StateManager
import com.lorrenia.framework.log.EventLogger
import com.lorrenia.framework.utils.ResourceUtils
import com.lorrenia.framework.utils.ext.ActivityUtils
import com.lorrenia.framework.utils.ext.showAllowingStateLoss
import com.lorrenia.framework.utils.showToast
import com.lorrenia.quasato.R
import com.lorrenia.quasato.general.bean.tweet.TweetBean
import com.lorrenia.quasato.share.ChatShareHelper
import com.lorrenia.quasato.share.ShareHelper4
import com.lorrenia.quasato.share.model.ShareParams
import com.lorrenia.quasato.share.model.ShareType
import com.lorrenia.quasato.tweet.model.TweetTrendLogBean

class VideoShareDialog : BaseFragment() {

    /**
     * Only this field comes from the arguments bundle. The three below are assigned by
     * showWithParams after construction, so they are not in the arguments.
     */
    private var tweetBean: TweetBean? = null
    private var trackingParams: Map<String, Any>? = null
    private var trendLogBean: TweetTrendLogBean? = null
    private var sourcePage: String? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // A theme of 0 keeps the default theme.
        setStyle(DialogFragment.STYLE_NO_TITLE, 0)
        arguments?.let {
            tweetBean = it.getParcelable("tweet_bean")
        }
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        val view = inflater.inflate(R.layout.fragment_menu_share_video_bottom, container)
        view.findViewById<TextView>(R.id.tv_share_video_link).setOnClickListener {
            shareVideoLink()
        }
        view.findViewById<TextView>(R.id.tv_share_video_file).setOnClickListener {
            shareVideoFile()
        }
        view.findViewById<TextView>(R.id.tv_cancel).setOnClickListener {
            dismiss()
        }
        return view
    }

    private fun shareVideoLink() {
        logShareEvent(trackingParams, sourcePage, trendLogBean, "video_link")
        // A null tweetBean skips the whole block but still reaches dismiss. A null tweetId returns
        // from shareVideoLink itself, so the sheet stays open.
        tweetBean?.run {
            val tweetId = tweetId ?: return
            val shareParams = ShareParamsFactory.create(this)
            val ud = LoadingDialog(activity).apply {
                setCancelable(false)
                show()
            }
            // This must come before the next line, which shadows tweetType for the rest of the
            // block. For a repost, name comes from the reposted tweet's user, and the type passed
            // to loadLink is that tweet's type, not "repost".
            val name = if (tweetType == "repost") this.repost?.user?.stageName else user?.stageName
            val tweetType = if (tweetType == "repost") this.repost?.tweetType else tweetType
            ShareParamsFactory.loadLink(tweetId = tweetId, tweetType = tweetType, name = name, callback = LinkShareCallback(ud, tweetId, tweetType, shareParams, this@VideoShareDialog))
        }
        // The sheet is dismissed before loadLink reports back (it has no activity by then), so the
        // callbacks check StateManager's current activity, which they show on, before they show anything.
        dismiss()
    }

    private fun shareVideoFile() {
        logShareEvent(trackingParams, sourcePage, trendLogBean, "video_file")
        // With no activity, nothing is shared and the sheet is only dismissed. The manager
        // captured here is the one the download dialog is later shown on.
        activity?.supportFragmentManager?.let { manager ->
            tweetBean?.run {
                val tweetId = tweetId ?: return
                val shareParams = ShareParamsFactory.create(this)
                // For a repost, the reposted tweet supplies the videos that the file callback
                // falls back to.
                val tweet = if (tweetType == "repost") this.repost else this
                val ud = LoadingDialog(activity).apply {
                    setCancelable(false)
                    show()
                }
                val name = if (tweetType == "repost") this.repost?.user?.stageName else user?.stageName
                val tweetType = if (tweetType == "repost") this.repost?.tweetType else tweetType
                ShareParamsFactory.loadLink(tweetId = tweetId, tweetType = tweetType, name = name, callback = FileShareCallback(ud, tweetId, tweet, name, shareParams, tweetType, manager, this@VideoShareDialog))
            }
        }
        dismiss()
    }

    private fun logShareEvent(params: Map<String, Any>?, sourcePage: String?, trendLogBean: TweetTrendLogBean?, shareType: String) {
        // Nothing is logged when params is null. toMutableMap works on a copy, so the trend fields
        // added by toParams do not end up in the dialog's trackingParams.
        params?.toMutableMap()?.run {
            TweetTrendLogBean.CREATOR.toParams(this, trendLogBean)
            EventLogger.getInstance().logEvent(sourcePage ?: "", shareType, "", this)
        }
    }

    override fun onCreateDialog(savedInstanceState: Bundle?): Dialog {
        // A null context falls back to the activity cast to Context.
        return BottomSheetDialog((context ?: activity as Context), getTheme())
    }

    override fun onDestroyView() {
        super.onDestroyView()
    }

    class LinkShareCallback(private val loading: LoadingDialog, private val tweetId: String, private val tweetType: String?, private val params: ShareParams, private val dialog: VideoShareDialog) : ChatShareHelper.ShareCallback {
        /**
         * The success flag is not read, so the share is attempted whether or not the link load
         * succeeded.
         */
        override fun onShareResult(success: Boolean) {
            loading.dismiss()
            // The share opens on the activity reported by StateManager, not on the dialog's own
            // activity (the dismissed sheet has none by now).
            if (ActivityUtils.isActivityActive(StateManager.getInstance().getCurrentActivity())) {
                ShareHelper4
                        .shareTweet(StateManager.getInstance().getCurrentActivity(), tweetId, ShareType.TYPE_WHATSAPP.typeId, tweetType, params)
            }
        }

    }

    class FileShareCallback(private val loading: LoadingDialog, private val tweetId: String, private val bean: TweetBean?, private val userName: String?, private val params: ShareParams, private val tweetType: String?, private val fragmentManager: FragmentManager?, private val dialog: VideoShareDialog) : ChatShareHelper.ShareCallback {
        /**
         * As in LinkShareCallback, success is ignored.
         */
        override fun onShareResult(success: Boolean) {
            loading.dismiss()
            val path = ShareParamsFactory.getLocalVideoPath(tweetId)
            // A cached local file for the tweet wins. Otherwise every non-null mediaUrl of the
            // bean's videos is used. A null bean or no videos gives an empty list.
            val toPath = if (path.isNullOrEmpty()) {
                bean?.videos?.mapNotNull {
                    it.mediaUrl
                } ?: emptyList()
            } else {
                listOf(path)
            }
            if (ActivityUtils.isActivityActive(StateManager.getInstance().getCurrentActivity())) {
                // The tracking values are read from the dismissed sheet instance at callback time.
                // Nested classes can reach its private fields.
                val downloadDialog = ShareDownloadDialog.create(bean?.tweetId, userName, toPath, object : ShareDownloadDialog.DownloadCallback {
                    override fun onSuccess(paths: List<String>) {
                        // When params.extra is null the paths are not attached, but the share
                        // still runs.
                        params.extra?.putStringArrayList("extra_key_files_path", ArrayList(paths))
                        ShareHelper4
                                .shareTweet(StateManager.getInstance().getCurrentActivity(), tweetId, ShareType.TYPE_WHATSAPP.typeId, tweetType, params)

                    }

                    override fun onError(msg: String) {
                        showToast(ResourceUtils.getString(R.string.share_fail, ResourceUtils.getString(R.string.whatsapp)))
                    }

                }, false, dialog.trendLogBean, dialog.trackingParams, dialog.sourcePage)
                // The download dialog is shown on the fragment manager captured when the button
                // was tapped, not on the current activity's manager. Nothing is shown if either is
                // null.
                fragmentManager?.let { downloadDialog?.showAllowingStateLoss(it, ShareDownloadDialog::class.java.simpleName) }
            }
        }
    }


    companion object {

        /**
         * A null fragmentManager makes this a no-op.
         */
        fun show(fragmentManager: FragmentManager?, tweetBean: TweetBean, sourcePage: String?, trendLogBean: TweetTrendLogBean?) {
            fragmentManager?.let { manager ->
                val trackingParams = buildTrackingParams(tweetBean)
                showWithParams(manager, tweetBean = tweetBean, trackingParams = trackingParams, sourcePage = sourcePage, trendLogBean = trendLogBean)
            }
        }

        private fun showWithParams(fragmentManager: FragmentManager?, tweetBean: TweetBean, trackingParams: Map<String, Any>?, sourcePage: String?, trendLogBean: TweetTrendLogBean?) {
            fragmentManager?.let {
                val dialog = newInstance(tweetBean)
                dialog.trackingParams = trackingParams
                dialog.sourcePage = sourcePage
                dialog.trendLogBean = trendLogBean
                // showAllowingStateLoss is used to show the sheet, with the class's simple name as
                // the tag.
                dialog.showAllowingStateLoss(it, VideoShareDialog::class.java.simpleName)
            }
        }

        private fun newInstance(tweetBean: TweetBean): VideoShareDialog {
            val args = Bundle()
            args.putParcelable("tweet_bean", tweetBean)
            val fragment = VideoShareDialog()
            fragment.arguments = args
            return fragment
        }

        /**
         * Example: a repost whose reposted tweet has type "video" gives container_type
         * "repost_video". If repost is null, the template produces "repost_null". A non-repost
         * with a null type gets no container_type key, and a null tweetId gets no sm_id key.
         */
        private fun buildTrackingParams(bean: TweetBean): Map<String, Any> {
            val trackingParams = ArrayMap<String, Any>()
            bean.tweetId?.let {
                trackingParams["sm_id"] = it
            }

            when (bean.tweetType) {
                "repost" -> {
                    trackingParams["container_type"] = "repost_${bean.repost?.tweetType}"
                }
                else -> {
                    bean.tweetType?.let {
                        trackingParams["container_type"] = it
                    }
                }
            }
            return trackingParams
        }
    }


}
