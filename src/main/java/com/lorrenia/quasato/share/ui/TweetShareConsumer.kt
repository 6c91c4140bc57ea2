/*
 * Handles a permission result from an RxJava stream. When granted, it reads the presenter's
 * current tweet and opens a ShareDownloadDialog for its images or videos, using a repost's inner
 * tweet for media, id and author. The download callbacks write the outcome into the shared logMap.
 */
package com.lorrenia.quasato.share.ui

import com.lorrenia.quasato.share.ShareParamsFactory
import com.lorrenia.framework.fragment.BaseActivity
import com.lorrenia.framework.state.StateManager
import com.lorrenia.framework.utils.ext.showAllowingStateLoss
import com.lorrenia.quasato.share.ChatShareHelper
import com.lorrenia.quasato.tweet.model.TweetTrendLogBean
import io.reactivex.functions.Consumer

/**
 * 分享权限处理器
 */
class TweetShareConsumer(val presenter: PlayDetailSharePresenter, val logMap: HashMap<String, Any?>) : Consumer<Boolean> {

    override fun accept(t: Boolean) {
        onPermissionResult(t)
    }

    fun onPermissionResult(granted: Boolean) {
        if (!granted) return
        val tweetBean = presenter.getTweet() ?: return
        // Either the tweet or its repost sets the media kind, so a repost whose inner tweet is
        // "video" counts as video; the image check is tested first.
        val isImage = tweetBean.tweetType == "image" || tweetBean.repost?.tweetType == "image"
        val isVideo = tweetBean.tweetType == "video" || tweetBean.repost?.tweetType == "video"
        if (!isImage && !isVideo) {
            return
        }
        if (isImage) {
            //下载图片并显示下载的dialog
            val finalTweet = if (tweetBean.tweetType == "repost") tweetBean.repost else tweetBean
            // Images without a URL are dropped; a missing tweet or image list gives an empty list.
            val images = finalTweet?.images?.mapNotNull { it.url } ?: emptyList()
            val dialog = ShareDownloadDialog.create(finalTweet?.tweetId, finalTweet?.user?.stageName, images, ShareDownloadCallback(this),
                    true, TweetTrendLogBean(presenter.getTrendLog()?.data_source, "-1", finalTweet?.grade, finalTweet?.rInfo, null),
                    null, (presenter.getContext() as BaseActivity).getCurrentPageName())
            // Requires the presenter's context to be a BaseActivity; the dialog is shown on its
            // manager with state loss allowed.
            dialog?.showAllowingStateLoss((presenter.getContext() as BaseActivity).supportFragmentManager, ShareDownloadDialog::class.java.simpleName)
        } else if (isVideo) {
            // Prefers a locally stored video for the outer tweet's id; only when none is found are
            // the remote media URLs used.
            var imagePath = ShareParamsFactory.getLocalVideoPath(tweetBean.tweetId)
            val finalTweetBean = if (tweetBean.tweetType == "repost") tweetBean.repost else tweetBean
            val videoPaths = if (imagePath.isNullOrEmpty()) finalTweetBean?.videos?.mapNotNull { it.mediaUrl } ?: emptyList() else {
                mutableListOf(imagePath)
            }
            // Unlike images, the video dialog attaches to the host fragment's child manager; if
            // the view or host fragment is missing, nothing is shown.
            presenter.getView()?.let {
                it.getHostFragment()?.childFragmentManager?.let { fragmentManager ->
                    val downloadDialog = ShareDownloadDialog.create(finalTweetBean?.tweetId, finalTweetBean?.user?.stageName,
                            videoPaths, RepostDownloadCallback(finalTweetBean, videoPaths, tweetBean, this),
                            true, TweetTrendLogBean(presenter.getTrendLog()?.data_source, "-1", tweetBean.grade, tweetBean.rInfo, null),
                            null, StateManager.getInstance().getCurrentPageName())
                    downloadDialog?.showAllowingStateLoss(fragmentManager, ShareDownloadDialog::class.java.simpleName)
                }
            }
        }
    }
}
