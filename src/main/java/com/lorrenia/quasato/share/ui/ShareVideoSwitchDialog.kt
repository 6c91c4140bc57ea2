/*
 * Shows a small bubble-shaped dialog near a vertical screen position that offers two ways to share
 * a video tweet: as a link or as downloaded video files. The companion show methods build the
 * instance with its arguments bundle, set the logging data directly on its fields, and show it
 * with state loss allowed. onCreate reads the position and tweet back from the bundle, and
 * onCreateView places the window above or below that position. Each choice logs an event and loads
 * a share link behind a loading dialog; the callback then hands the tweet to ShareHelper4, and the
 * file choice first downloads the videos through ShareDownloadDialog.
 */
package com.lorrenia.quasato.share.ui

import com.lorrenia.quasato.share.ShareParamsFactory
import android.os.Bundle
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.WindowManager
import androidx.collection.ArrayMap
import androidx.fragment.app.DialogFragment
import androidx.fragment.app.FragmentManager
import com.lorrenia.common.view.LoadingDialog
import com.lorrenia.framework.log.EventLogger
import com.lorrenia.framework.state.StateManager
import com.lorrenia.framework.utils.DensityUtils
import com.lorrenia.framework.utils.ResourceUtils
import com.lorrenia.framework.utils.ScreenUtils2
import com.lorrenia.framework.utils.ext.ActivityUtils
import com.lorrenia.framework.utils.ext.showAllowingStateLoss
import com.lorrenia.framework.utils.showToast
import com.lorrenia.quasato.R
import com.lorrenia.quasato.general.bean.tweet.TweetBean
import com.lorrenia.quasato.share.ChatShareHelper
import com.lorrenia.quasato.share.ShareHelper4
import com.lorrenia.quasato.share.model.ShareType
import com.lorrenia.quasato.tweet.model.TweetTrendLogBean

class ShareVideoSwitchDialog : DialogFragment() {
    private var positionY: Int? = null
    private var viewHeight: Int? = null
    private var tweetBean: TweetBean? = null
    /**
     * logParams, logPage and trendLogBean are set only by show and are not kept in the arguments,
     * so a dialog the system recreates has them null and logs nothing.
     */
    private var logParams: Map<String, Any?>? = null
    private var logPage: String? = null
    private var trendLogBean: TweetTrendLogBean? = null

    companion object {
        fun show(
            fragmentManager: FragmentManager?,
            positionY: Int,
            viewHeight: Int,
            tweetBean: TweetBean,
            logPage: String?,
            trendLogBean: TweetTrendLogBean?
        ) {
            // A null manager makes the call do nothing; otherwise log params are built from the
            // tweet and passed to the full overload.
            fragmentManager ?: return
            show(fragmentManager, positionY, viewHeight, tweetBean, buildLogParams(tweetBean), logPage, trendLogBean)
        }

        fun show(
            fragmentManager: FragmentManager?,
            positionY: Int,
            viewHeight: Int,
            tweetBean: TweetBean,
            logParams: Map<String, Any?>,
            logPage: String?,
            trendLogBean: TweetTrendLogBean?
        ) {
            fragmentManager ?: return
            val fragment = newInstance(
                positionY,
                viewHeight,
                tweetBean
            )
            fragment.logParams = logParams
            fragment.logPage = logPage
            fragment.trendLogBean = trendLogBean
            fragment.showAllowingStateLoss(
                fragmentManager,
                ShareVideoSwitchDialog::class.java.simpleName
            )
        }

        /**
         * Only the position, height and tweet go into the arguments bundle, and the tweet must be
         * Parcelable for putParcelable.
         */
        fun newInstance(positionY: Int, viewHeight: Int, tweetBean: TweetBean): ShareVideoSwitchDialog {
            val f = ShareVideoSwitchDialog()
            val bundle = Bundle()
            bundle.putInt("position_y", positionY)
            bundle.putInt("view_height", viewHeight)
            bundle.putParcelable("tweet_bean", tweetBean)
            f.arguments = bundle
            return f
        }

        /**
         * Example: a tweet with tweetType "repost" whose repost has tweetType "video" gives
         * container_type "repost_video"; if repost is null, the template gives "repost_null". A
         * null bean gives an empty map.
         */
        private fun buildLogParams(bean: TweetBean?): Map<String, Any?> =
            ArrayMap<String, Any?>().apply {
                bean?.tweetId?.let { tweetId ->
                    put("sm_id", tweetId)
                }
                bean?.tweetType?.let { type ->
                    if (type == "repost")
                        put("container_type", "repost_${bean.repost?.tweetType}")
                    else
                        put("container_type", type)
                }
            }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setStyle(DialogFragment.STYLE_NO_TITLE, 0)
        // Without arguments the fields stay null, and onCreateView then treats the anchor as y =
        // 0.
        arguments?.let {
            positionY = it.getInt("position_y")
            viewHeight = it.getInt("view_height")
            tweetBean = it.getParcelable<TweetBean>("tweet_bean")
        }
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        // DialogFragment has created its dialog by the time onCreateView runs, which the non-null
        // assertions rely on; the transparent background lets the shape of the bubble drawable
        // show.
        dialog!!.window!!.setBackgroundDrawableResource(R.color.transparent)
        val root = inflater.inflate(R.layout.fragment_share_video_switch_dialog, container, false)
        root.findViewById<View>(R.id.tv_share_file_fragment_share_video_switch_dialog).setOnClickListener {
            dialog?.dismiss()
            shareVideoFile()
        }
        root.findViewById<View>(R.id.tv_share_link_fragment_share_video_switch_dialog).setOnClickListener {
            dialog?.dismiss()
            shareVideoLink()
        }
        val y = positionY ?: 0
        // Example: on a 2000px-tall screen, y = 1200 is in the lower half; if dp2px(150f) gives
        // 450, the top of the window sits at 750, above the anchor.
        if (y > ScreenUtils2.getScreenHeight() / 2) {
            //锚点在屏幕下半部分，弹窗显示在其上方
            dialog!!.window!!.setGravity(Gravity.TOP)
            val lp = dialog!!.window!!.attributes
            lp.width = ViewGroup.LayoutParams.MATCH_PARENT
            lp.y = y - DensityUtils.dp2px(150f)
            dialog!!.window!!.attributes = lp
            root.findViewById<View>(R.id.ly_fragment_share_video_switch_dialog)
                .setBackgroundResource(R.drawable.bg_bubble_arrow_right_down)
        } else {
            //锚点在屏幕上半部分，弹窗显示在其下方
            dialog!!.window!!.setGravity(Gravity.TOP)
            val lp = dialog!!.window!!.attributes
            lp.width = ViewGroup.LayoutParams.MATCH_PARENT
            // Below the anchor, the window starts 10dp under y, and the up-arrow bubble points
            // back at it.
            lp.y = y + DensityUtils.dp2px(10f)
            dialog!!.window!!.attributes = lp
            root.findViewById<View>(R.id.ly_fragment_share_video_switch_dialog)
                .setBackgroundResource(R.drawable.bg_bubble_arrow_right_up)

        }
        return root
    }

    override fun onStart() {
        super.onStart()
        // Sets full width and content height once the dialog is shown, so the window spans the
        // screen horizontally and keeps the vertical offset set in onCreateView.
        dialog!!.window!!.setLayout(
            ViewGroup.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams
                .WRAP_CONTENT
        )
    }    //分享视频链接

    private fun shareVideoLink() {
        // The event is logged before any null check on the tweet, so it is recorded even when
        // sharing stops early.
        logShareEvent(logParams, logPage, trendLogBean, "video_link")
        tweetBean?.let { tweetBean ->
            val tweetId = tweetBean.tweetId ?: return
            val chatShareBean = ShareParamsFactory.create(tweetBean)
            val hostActivity = activity
            val loadingDialog = LoadingDialog(activity)
            loadingDialog.show(false)
            // For a repost, the user name and tweet type come from the source tweet rather than
            // from the reposting one.
            val stageName = if (tweetBean.tweetType == "repost") tweetBean.repost?.user?.stageName else tweetBean.user?.stageName
            val tweetType = if (tweetBean.tweetType == "repost")  tweetBean.repost?.tweetType else tweetBean.tweetType
            ShareParamsFactory.loadLink(tweetId, tweetType, stageName, object: ChatShareHelper.ShareCallback {
                override fun onShareResult(isSuccess: Boolean) {
                    loadingDialog.dismiss()
                    // The activity is captured before the asynchronous link load; if it is no
                    // longer active when the callback runs, the share is dropped, though the
                    // loading dialog is still dismissed.
                    if (!ActivityUtils.isActivityActive(hostActivity)) {
                        return
                    }
                    // The share runs on either value of isSuccess, targets the activity that
                    // StateManager reports as current, and always uses the WhatsApp share type.
                    ShareHelper4.shareTweet(StateManager.getInstance().getCurrentActivity(), tweetId, ShareType.TYPE_WHATSAPP.typeId, tweetType, chatShareBean)
                }
            })
        }
        // Runs right after the link load starts, without waiting for the callback.
        dismissAllowingStateLoss()
    }

    private fun logShareEvent(params: Map<String, Any?>?, page: String?, tweetTrendLogBean: TweetTrendLogBean?, sharePlatform: String) {
        // toMutableMap makes a copy, so toParams never changes the stored params map; with no
        // params, nothing is logged.
        val logParams = params?.toMutableMap() ?: return
        TweetTrendLogBean.toParams(logParams, tweetTrendLogBean)
        EventLogger.getInstance().logEvent(page ?: "", sharePlatform, "", logParams)
    }
    //分享视频文件

    private fun shareVideoFile() {
        logShareEvent(logParams, logPage, trendLogBean, "video_file")
        activity?.supportFragmentManager?.let { fragmentManager ->
            tweetBean?.let { tweetBean ->
                val tweetId = tweetBean.tweetId ?: return
                val chatShareBean = ShareParamsFactory.create(tweetBean)
                //此处的repost就是源tweet，之后的数据都是源tweet的数据
                val repost = if (tweetBean.tweetType == "repost") tweetBean.repost else tweetBean
                // Only non-null media URLs are kept, and a source tweet with no videos gives an
                // empty list.
                val videos = repost?.videos?.mapNotNull { it. mediaUrl } ?: listOf()
                val hostActivity = activity
                val loadingDialog = LoadingDialog(activity)
                loadingDialog.show(false)
                val stageName = if (tweetBean.tweetType == "repost") tweetBean.repost?.user?.stageName else tweetBean.user?.stageName
                val tweetType = if (tweetBean.tweetType == "repost")  tweetBean.repost?.tweetType else tweetBean.tweetType
                ShareParamsFactory.loadLink(tweetId, tweetType, stageName, object: ChatShareHelper.ShareCallback {
                    override fun onShareResult(isSuccess: Boolean) {
                        loadingDialog.dismiss()
                        if (!ActivityUtils.isActivityActive(hostActivity)) {
                            return
                        }
                        // The download dialog gets the source tweet's id and videos along with the
                        // logging data; if create returns null, nothing is shown.
                        val dialog = ShareDownloadDialog.create(
                            repost?.tweetId,
                            stageName,
                            videos,
                            object : ShareDownloadDialog.DownloadCallback {
                                override fun onSuccess(files: List<String>) {
                                    (chatShareBean.extra)?.putStringArrayList("extra_key_files_path", ArrayList(files))
                                    ShareHelper4.shareTweet(StateManager.getInstance().getCurrentActivity(), tweetId, ShareType.TYPE_WHATSAPP.typeId, tweetType, chatShareBean)
                                }

                                override fun onError(msg: String) {
                                    // The failure toast fills the share_fail string with the
                                    // WhatsApp name.
                                    ResourceUtils.getString(
                                        R.string.share_fail, ResourceUtils.getString(R.string.whatsapp)
                                    ).showToast()
                                }
                            },
                            false,
                            bean = trendLogBean,
                            map = logParams,
                            extraId = logPage
                        )
                        dialog?.showAllowingStateLoss(
                            fragmentManager,
                            ShareDownloadDialog::class.java.simpleName
                        )
                    }
                })
            }
        }
        // As in shareVideoLink, this runs before the download dialog appears, and a null tweetId
        // returns before reaching it.
        dismissAllowingStateLoss()
    }
}
