/*
 * Handles taps and logging for image tweet cards in a trend list. An item click picks the reposted
 * tweet when tweetType is "repost", and the tweet itself otherwise, then opens PreviewActivity on
 * that tweet's image urls from index 0 with a trend log bean. The three tracking methods copy the
 * params, add tab label fields when tabLabel is set, and pass them to different TrendLogger
 * reports with source and pageName. A tweet click sends dislikeTweet, and its result goes to a
 * callback whose handlers are empty.
 */
package com.lorrenia.quasato.trend.tweetaction

import android.content.Context
import androidx.fragment.app.FragmentManager
import com.lorrenia.framework.network.converter.EmptyResponse
import com.lorrenia.framework.network.kit.ApiSubscriber
import com.lorrenia.quasato.api.QuasatoApiClient
import com.lorrenia.quasato.contentclassify.topic.detail.TopicDetailActivity
import com.lorrenia.quasato.detail.PreviewActivity
import com.lorrenia.quasato.general.bean.tweet.TweetBean
import com.lorrenia.quasato.tweet.action.dislikeTweet
import com.lorrenia.quasato.trend.TrendLogger
import com.lorrenia.quasato.trend.adapter3.TrendTweetAdapter
import com.lorrenia.quasato.trend.bean.TrendTabLabel
import com.lorrenia.quasato.trend.bean.TrendTweetImageViewModel
import com.lorrenia.quasato.tweet.model.TweetTrendLogBean

class TweetCardPresenter(private var source: String?
                         , private var pageName: String?
                         , private val followTag: String
                         , private val httpClient: QuasatoApiClient
                         , private val fragment: FragmentManager?) : TrendTweetAdapter.TweetActionListener<TrendTweetImageViewModel> {

    /**
     * When non-null, its labelId and labelType are added as tag_id and tag_type to each tracked
     * map.
     */
    var tabLabel: TrendTabLabel? = null
    var pageTag: String = ""

    override fun onItemClick(context: Context, topicID: Int, imageViewModel: TrendTweetImageViewModel, position: Int) {
        // An exact string match; any other tweetType, null included, uses the tweet itself.
        val isRepost = imageViewModel.tweetType == "repost"
        var bean: TweetBean? = if (isRepost) {
            imageViewModel.tweetBean?.repost
        } else {
            imageViewModel.tweetBean
        }

        // The topic id is logged only when the context is a TopicDetailActivity, and is null
        // otherwise.
        var topicIdString = when (context) {
            is TopicDetailActivity -> {
                context.topicId
            }
            else -> {
                null
            }
        }
        // A null bean, such as a repost whose repost body is missing, or a null images list opens
        // nothing. Images with a null url are dropped, so three images with one missing url
        // preview two, and if all are missing an empty list is passed.
        if (bean != null) {
            bean.images?.let { images ->
                PreviewActivity.start(context, images.mapNotNull { it.url }, 0, bean.user?.stageName, bean, TweetTrendLogBean(source, position.toString(), bean.grade, bean.rInfo, topicIdString))
            }
        }
    }

    override fun onItemShow(params: Map<String, Any?>) {
        // The tag fields go into a copy of the caller's map.
        val logParams = params.toMutableMap()
        tabLabel?.let {
            logParams.put("tag_id", it.labelId)
            logParams.put("tag_type", it.labelType)
        }
        TrendLogger.reportCardDataSource(logParams, source, pageName)
    }

    /**
     * Uses the flushing report, while onItemShow uses the plain one.
     */
    override fun onItemClickTrack(params: Map<String, Any?>) {
        val logParams = params.toMutableMap()
        tabLabel?.let {
            logParams.put("tag_id", it.labelId)
            logParams.put("tag_type", it.labelType)
        }
        TrendLogger.reportCardDataSourceAndFlush(logParams, source, pageName)
    }

    /**
     * Goes to the delete-button report with the same tag fields added.
     */
    override fun onActionTrack(params: Map<String, Any?>) {
        val logParams = params.toMutableMap()
        tabLabel?.let {
            logParams.put("tag_id", it.labelId)
            logParams.put("tag_type", it.labelType)
        }
        TrendLogger.reportDeleteButton(logParams, source, pageName)
    }

    override fun onTweetClick(ctx: Context, data: TrendTweetImageViewModel) {
        val tweetId = data.tweetId
        if (tweetId != null) {
            // The grade is parsed to an Int, so null or non-numeric text becomes 0; nothing
            // happens for a null tweet id.
            dislikeTweet(tweetId, data.grade?.toIntOrNull() ?: 0).subscribe(TweetCardCallback())
        }
    }

    /**
     * Every handler is empty, so the dislike outcome, errors included, is dropped.
     */
    class TweetCardCallback : ApiSubscriber<EmptyResponse>() {
        override fun onData(response: EmptyResponse?) {

        }

        override fun showError(code: Int, message: String?) {

        }

        override fun onNetworkError() {

        }

        override fun onFinish() {

        }
    }

}
