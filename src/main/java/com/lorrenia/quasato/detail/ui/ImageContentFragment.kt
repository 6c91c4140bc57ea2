/*
 * Shows a tweet's text and image grid on a detail screen, and wires up share and download actions
 * for it. The view is built in onViewCreated and refreshed by bindTweet. Tapping an image opens
 * PreviewActivity, and each share button logs a click event before it acts. WhatsApp and Facebook
 * shares first show a LoadingDialog and then ask ShareParamsFactory.loadLink for a link; the
 * nested callbacks close that dialog and hand off to ShareHelper4, and WhatsApp first downloads
 * the images through ShareDownloadDialog. For reposts, the share and download paths take images
 * and stage name from the reposted tweet, while log parameters use the outer tweet.
 */
package com.lorrenia.quasato.detail.ui

import com.lorrenia.quasato.share.ShareParamsFactory
import android.content.Context
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import androidx.collection.arrayMapOf
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentActivity
import com.lorrenia.common.utils.share.ShareAvailability
import com.lorrenia.common.view.LoadingDialog
import com.lorrenia.framework.fragment.BaseActivity
import com.lorrenia.framework.fragment.mvp.BasePresenter
import com.lorrenia.framework.log.EventLogger
import com.lorrenia.framework.utils.ResourceUtils
import com.lorrenia.framework.utils.ext.ActivityUtils
import com.lorrenia.framework.utils.ext.showAllowingStateLoss
import com.lorrenia.framework.utils.showToast
import com.lorrenia.quasato.R
import com.lorrenia.quasato.detail.PreviewActivity
import com.lorrenia.quasato.detail.presenter.ContentListView
import com.lorrenia.quasato.detail.presenter.ContentViewPresenter
import com.lorrenia.quasato.detail.presenter2.TweetDetailDefaultPresenter
import com.lorrenia.quasato.element.BaseElement
import com.lorrenia.quasato.element.ImagesElement
import com.lorrenia.quasato.general.bean.tweet.TweetBean
import com.lorrenia.quasato.share.ChatShareHelper
import com.lorrenia.quasato.share.ShareHelper4
import com.lorrenia.quasato.share.model.ShareParams
import com.lorrenia.quasato.share.model.ShareType
import com.lorrenia.quasato.share.ui.ShareDownloadDialog
import com.lorrenia.quasato.tweet.model.TweetTrendLogBean
import com.lorrenia.quasato.user.model.BaseUserModel

/**
 * 评论图集内容，不播放
 */
class ImageContentFragment : TextContentFragment(), ContentListView, BaseElement.ElementItemClickListener {
    /**
     *  图集内容区
     */
    private var imagesElement: ImagesElement? = null

    /**
     * These are the share bar and its buttons. They are looked up in onViewCreated and stay null
     * until then, which is why every use goes through a safe call.
     */
    private var videoContainer: View? = null
    private var whatsappButton: ImageView? = null
    private var whatsappStatusButton: ImageView? = null
    private var facebookButton: ImageView? = null
    private var downloadButton: ImageView? = null

    /**
     * Returns the base class's presenter seen as a ContentViewPresenter, through
     * getImagePresenter.
     */
    override fun presenter(): BasePresenter<*> {
        return getImagePresenter()
    }

    override fun createPresenter(): TweetDetailDefaultPresenter = TweetDetailDefaultPresenter()

    /**
     * Each call goes through createPresenter, so each call returns a new
     * TweetDetailDefaultPresenter.
     */
    override fun getPresenter(): BasePresenter<*> = createPresenter()

    fun getImagePresenter(): ContentViewPresenter {
        // Throws ClassCastException unless the presenter built by the base class is an
        // ContentViewPresenter, so presenter() depends on that cast holding.
        return super.presenter() as ContentViewPresenter
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        // Inflate the layout for this fragment
        return inflater.inflate(R.layout.fragment_detail_image_content, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        this.setTextView(view.findViewById(R.id.txt_content))
        imagesElement = view.findViewById(R.id.ele_images)
        imagesElement?.setAspect(1)
        imagesElement?.setOnItemClickListener(this)
        // Fills the grid when the tweet is already known at view creation; bindTweet does the same
        // for a tweet bound later.
        tweetBean?.images?.let {
            imagesElement?.setData(it)
        }

        videoContainer = view.findViewById(R.id.v_share_fragment_detail_video_content)
        whatsappButton = view.findViewById(R.id.iv_whatsapp_include_detail_content_share)
        whatsappStatusButton = view.findViewById(R.id.iv_whatsapp_status_include_detail_content_share)
        facebookButton = view.findViewById(R.id.iv_facebook_include_detail_content_share)
        downloadButton = view.findViewById(R.id.iv_download_include_detail_content_share)

        // Download is offered only for exactly one image. A null list, an empty list or a list of
        // three images all hide the button.
        if (tweetBean?.images?.size == 1) {
            downloadButton?.visibility = View.VISIBLE
        } else {
            downloadButton?.visibility = View.GONE
        }

        // Each platform's buttons are shown and given listeners only when its ShareAvailability
        // flag is on. Both WhatsApp buttons run the same share and differ only in the logged event
        // id.
        if (ShareAvailability.isWhatsappShareEnabled || ShareAvailability.isFacebookVideoShareEnabled) {
            videoContainer?.visibility = View.VISIBLE
            if (ShareAvailability.isWhatsappShareEnabled) {
                whatsappButton?.visibility = View.VISIBLE
                whatsappStatusButton?.visibility = View.VISIBLE
                whatsappButton?.setOnClickListener {
                    logEvent("whatsapp", buildLogParams(tweetBean))
                    shareToWhatsapp()
                }
                whatsappStatusButton?.setOnClickListener {
                    logEvent("whatsapp_status", buildLogParams(tweetBean))
                    shareToWhatsapp()
                }
            }
            if (ShareAvailability.isFacebookVideoShareEnabled) {
                facebookButton?.visibility = View.VISIBLE
                facebookButton?.setOnClickListener {
                    logEvent("facebook", buildLogParams(tweetBean))
                    shareToFacebook()
                }
            }
        } else {
            videoContainer?.visibility = View.GONE
        }
        // The share bar stays hidden whatever was set above
        videoContainer?.visibility = View.GONE

        // The listener is set even when the button is GONE, so in practice it fires only in the
        // single-image case.
        downloadButton?.setOnClickListener {
            logEvent("download", buildLogParams(tweetBean))
            showShareDialog()
        }
    }

    private fun showShareDialog() {
        // For a repost, the downloadable images, id and stage name come from the reposted tweet.
        // For example, a repost of a three-image tweet yields three URLs, and mapNotNull drops any
        // image whose url is null.
        val retweet = if (tweetBean?.tweetType == "repost") {
            tweetBean?.repost
        } else {
            tweetBean
        }
        val images = retweet?.images?.mapNotNull { it.url }.orEmpty()
        val tweetId = retweet?.tweetId
        val stageName = retweet?.user?.stageName
        val downloadCallback = ShareDownloadCallback()
        // Throws if the fragment is detached or hosted by anything other than an BaseActivity.
        val activity = (activity as BaseActivity)
        // The trend log uses the grade and rInfo of the outer tweet, not those of the reposted
        // one.
        val tweetTrendLog = TweetTrendLogBean(activity.getCurrentPageName(), "-1", tweetBean?.grade, tweetBean?.rInfo, null)
        val map = buildLogParams(tweetBean)
        val shareDownloadDialog = ShareDownloadDialog.create(tweetId, stageName, images, downloadCallback, true, tweetTrendLog, map, activity.getCurrentPageName())
        shareDownloadDialog?.showAllowingStateLoss(childFragmentManager, ShareDownloadDialog::class.java.simpleName)
    }

    private fun shareToFacebook() {
        tweetBean?.let { data ->
            val tweetId = data.tweetId
            // Without a tweet id nothing is requested and no loading dialog is opened.
            tweetId ?: return
            val params = ShareParamsFactory.create(data)
            // The dialog opened here is closed only by FacebookShareCallback.onShareResult.
            val loadingDialog = LoadingDialog(activity as Context?)
            loadingDialog.show(false)
            // For reposts, the stage name and type come from the reposted tweet, while tweetId
            // stays the outer tweet's id.
            val stageName = if (data.tweetType == "repost") data.repost?.user?.stageName else data.user?.stageName
            val tweetType = if (data.tweetType == "repost") data.repost?.tweetType else data.tweetType
            // The callback carries the dialog and the share params so that the Facebook share can
            // run once the link load reports back.
            ShareParamsFactory.loadLink(tweetId, tweetType, stageName, FacebookShareCallback(loadingDialog, tweetId, tweetType, params, this))
        }
    }

    private fun shareToWhatsapp() {
        tweetBean?.let { data ->
            val tweetId = data.tweetId
            tweetId ?: return
            // Returns before any dialog appears when the fragment is detached or ActivityUtils
            // reports the activity invalid.
            val activity = activity ?: return
            if (ActivityUtils.isActivityInvalid(activity)) {
                return
            }
            val params = ShareParamsFactory.create(data)
            val retweet = if (data.tweetType == "repost") {
                data.repost
            } else {
                data
            }
            val images = retweet?.images?.mapNotNull { it.url }.orEmpty()
            val loadingDialog = LoadingDialog(activity as Context)
            loadingDialog.show(false)
            val stageName = if (data.tweetType == "repost") data.repost?.user?.stageName else data.user?.stageName
            val tweetType = if (data.tweetType == "repost") data.repost?.tweetType else data.tweetType
            // Unlike the Facebook path, this callback also gets the activity captured here and the
            // image URLs, which it downloads before sharing.
            ShareParamsFactory.loadLink(tweetId, tweetType, stageName, WhatsappShareCallback(loadingDialog, activity, retweet, stageName, images, params, tweetId, tweetType, this))
        }
    }

    /**
     * Lets the base class bind the text, then replaces the grid's images. A tweet whose images are
     * null leaves the grid's previous data in place.
     */
    override fun bindTweet(tweetBean: TweetBean) {
        super.bindTweet(tweetBean)
        tweetBean?.images?.let {
            imagesElement?.setData(it)
        }
    }

    /**
     * Logs a content click, then opens the preview. It returns true on every path, including when
     * there is no tweet or no image list.
     */
    override fun onItemClick(view: View, position: Int): Boolean {
        val map = HashMap<String, Any>()
        map["container_type"] = containerType ?: "sm"
        val tweetId = tweetBean?.tweetId ?: ""
        map["sm_id"] = tweetId
        EventLogger.getInstance().logClick((activity as BaseActivity).getCurrentPageName(), "content", (activity as BaseActivity).getSourceName(), map)
        val retweet = if (tweetBean?.tweetType == "repost") {
            tweetBean?.repost
        } else {
            tweetBean
        } ?: return true
        val images = retweet.images?.mapNotNull { it.url } ?: return true
        // The preview gets the outer tweet's stage name even for reposts, while the images come
        // from the reposted tweet.
        val userName = tweetBean?.user?.stageName
        // `position`, the index of the clicked image, is the preview's starting position.
        PreviewActivity.start(activity as BaseActivity, images, position, userName, retweet, getLogParams())
        return true
    }

    /**
     * Builds the shared click-event params. A null bean or null id logs sm_id as an empty string,
     * and a null containerType falls back to "sm".
     */
    private fun buildLogParams(bean: TweetBean?): Map<String, Any> {
        val map = arrayMapOf<String, Any>()
        map["container_type"] = containerType ?: "sm"
        val stringTweetId = bean?.tweetId ?: ""
        map["sm_id"] = stringTweetId
        // BaseUserModel derives the adult-content value from the tweet's grade.
        map["adult_content"] = BaseUserModel.getAdultContentLogType(bean?.grade)
        return map
    }

    /**
     * Casts the host to BaseActivity to get the page and source names, so it throws if the
     * fragment is detached or hosted by another activity type.
     */
    private fun logEvent(eventId: String, params: Map<String, Any>) {
        EventLogger.getInstance().logClick((activity as BaseActivity).getCurrentPageName(), eventId, (activity as BaseActivity).getSourceName(), params)
    }

    /**
     * Runs after the WhatsApp link load. It closes the loading dialog, then, if the activity is
     * still active, downloads the images and shares the saved files. It behaves the same whether
     * success is true or false.
     */
    class WhatsappShareCallback(
            val loadingDialog: LoadingDialog,
            val activity: FragmentActivity,
            val repost: TweetBean?,
            val stageName: String?,
            val urls: List<String>,
            val params: ShareParams,
            val tweetId: String,
            val tweetType: String?,
            val fragment: ImageContentFragment
    ) : ChatShareHelper.ShareCallback {

        override fun onShareResult(success: Boolean) {
            loadingDialog.dismiss()
            if (ActivityUtils.isActivityActive(activity)) {
                val shareDownloadDialog = ShareDownloadDialog.create(repost?.tweetId, stageName, urls,
                        object : ShareDownloadDialog.DownloadCallback {
                            override fun onSuccess(paths: List<String>) {
                                // The downloaded file paths travel in the params extras under this
                                // key for ShareHelper4; nothing is added when extra is null.
                                params.extra?.putStringArrayList("extra_key_files_path", ArrayList(paths))
                                ShareHelper4.shareTweet(activity, tweetId, ShareType.TYPE_WHATSAPP.typeId, tweetType, params)
                            }

                            // A failed download only shows a toast naming WhatsApp, and no share
                            // is attempted.
                            override fun onError(msg: String) {
                                val string = ResourceUtils.getString(R.string.share_fail, ResourceUtils.getString(R.string.whatsapp))
                                showToast(string)
                            }
                        }, false,
                        TweetTrendLogBean((activity as BaseActivity).getCurrentPageName(), "-1", fragment.tweetBean?.grade, fragment.tweetBean?.rInfo, null),
                        fragment.buildLogParams(fragment.tweetBean), (activity as BaseActivity).getCurrentPageName())
                shareDownloadDialog?.showAllowingStateLoss(fragment.childFragmentManager, ShareDownloadDialog::class.java.simpleName)
            }
        }
    }

    /**
     * Closes the loading dialog, then shares to Facebook with the loaded params. The activity is
     * read from the fragment when the callback runs, not when the request was made.
     */
    class FacebookShareCallback(private val loadingDialog: LoadingDialog,
                                private val tweetId: String,
                                private val tweetType: String?,
                                private val params: ShareParams,
                                private val fragment: ImageContentFragment) : ChatShareHelper.ShareCallback {

        override fun onShareResult(success: Boolean) {
            loadingDialog.dismiss()
            val activity = fragment.activity
            if (ActivityUtils.isActivityActive(activity)) {
                ShareHelper4.shareTweet(activity, tweetId,
                        ShareType.TYPE_FACEBOOK.typeId, tweetType,
                        params)
            }
        }
    }

    /**
     * Used by the plain download button. It only reports the outcome with a toast and shares
     * nothing.
     */
    class ShareDownloadCallback : ShareDownloadDialog.DownloadCallback {
        override fun onSuccess(paths: List<String>) {
            showToast(R.string.download_success)
        }

        override fun onError(msg: String) {
            showToast(R.string.download_failed_and_later)
        }
    }

    companion object {
        /**
         * Puts the id, container type and log bean in the arguments bundle, so that Android
         * restores them along with the fragment.
         */
        fun newInstance(smId: String?, containerType: String?, bean: TweetTrendLogBean?): Fragment {
            val fragment = ImageContentFragment().apply {
                arguments = Bundle().apply {
                    putString("sm_id", smId)
                    putParcelable("key_tweet_log_params", bean)
                    putString("container_type", containerType)
                }
            }
            return fragment
        }
    }
}
