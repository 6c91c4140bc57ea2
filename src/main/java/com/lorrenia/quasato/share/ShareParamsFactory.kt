package com.lorrenia.quasato.share

import android.os.Bundle
import com.lorrenia.quasato.general.bean.tweet.TweetBean
import com.lorrenia.quasato.share.model.ShareParams
import com.lorrenia.quasato.share.model.TweetShareInfoModel
import java.util.concurrent.ConcurrentHashMap

/**
 * Share params of tweets. A tweet's link, title and text come from the server (loadLink); what
 * was loaded fills every params built or cached for that tweet afterwards. A repost shares the
 * reposted tweet.
 */
object ShareParamsFactory {
    private val tweetInfos = ConcurrentHashMap<String, TweetShareInfoModel>()
    private val tweetParams = ConcurrentHashMap<String, ShareParams>()

    fun create(tweet: TweetBean): ShareParams {
        val target = if (tweet.tweetType == "repost") tweet.repost ?: tweet else tweet
        val params = ShareParams(
            content = target.text,
            videoUrl = target.videos?.firstOrNull()?.mediaUrl
        )
        params.extra = Bundle().apply {
            putString(ShareParams2.tweetIdKey, tweet.tweetId)
            putString(ShareParams2.stageNameKey, target.user?.stageName)
        }
        tweet.tweetId?.let { id -> tweetInfos[id]?.let { fill(params, it) } }
        return params
    }

    /**
     * Loads the tweet's share content; the callback hears whether it came. The params cached for
     * the tweet get it at once.
     */
    fun loadLink(tweetId: String, tweetType: String?, name: String?, callback: ChatShareHelper.ShareCallback? = null) {
        ShareHelper.getTweetShareContent2(tweetId, tweetType).subscribe({ info ->
            tweetInfos[tweetId] = info
            tweetParams[tweetId]?.let { fill(it, info) }
            callback?.onShareResult(true)
        }, {
            callback?.onShareResult(false)
        })
    }

    fun cacheTweetParams(tweetId: String, params: ShareParams) {
        tweetInfos[tweetId]?.let { fill(params, it) }
        tweetParams[tweetId] = params
    }

    /** The loaded link of the tweet, or null before loadLink has answered. */
    fun buildShareLink(tweetId: String?): String? = tweetId?.let { tweetInfos[it]?.shareLink }

    /** The tweet's video as saved on this device, or null. */
    fun getLocalVideoPath(tweetId: String?): String? {
        if (tweetId.isNullOrEmpty() || !ShareFileUtils.isVideoDownloaded(tweetId, "video")) return null
        return ShareFileUtils.getMovieVideoPath(tweetId, "video")
    }

    /** Only empty fields are filled: what the builder set stays. */
    private fun fill(params: ShareParams, info: TweetShareInfoModel) {
        if (params.title.isNullOrEmpty()) params.title = info.shareTitle
        if (params.link.isNullOrEmpty()) params.link = info.shareLink
        if (params.imageUrl.isNullOrEmpty()) params.imageUrl = info.shareImageUrl
        if (params.videoUrl.isNullOrEmpty()) params.videoUrl = info.shareVideoUrl
        if (params.hashTag.isNullOrEmpty()) params.hashTag = info.hashTag
    }
}
