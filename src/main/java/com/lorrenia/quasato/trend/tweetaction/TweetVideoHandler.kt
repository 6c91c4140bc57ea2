/*
 * Handles taps and tracking for video tweet items in the trend feed. An item tap opens the content
 * detail screen for the original tweet, wrapped with the model's container id and type. The show,
 * click and action tracking callbacks each add the tab label to a copy of the parameters and send
 * it to a different TrendLogger report. A tweet tap sends a dislike request whose outcome
 * TweetGradeObserver ignores.
 */
package com.lorrenia.quasato.trend.tweetaction

import android.content.Context
import androidx.fragment.app.FragmentManager
import com.lorrenia.framework.network.converter.EmptyResponse
import com.lorrenia.framework.network.kit.ApiSubscriber
import com.lorrenia.quasato.api.QuasatoApiClient
import com.lorrenia.quasato.contentclassify.topic.detail.TopicDetailActivity
import com.lorrenia.quasato.trend.TrendLogger
import com.lorrenia.quasato.trend.adapter3.TrendTweetAdapter.TweetActionListener
import com.lorrenia.quasato.trend.bean.TrendTabLabel
import com.lorrenia.quasato.trend.bean.TrendTweetVideoViewModel
import com.lorrenia.quasato.tweet.action.dislikeTweet
import com.lorrenia.quasato.tweet.model.TweetContainerBean
import com.lorrenia.quasato.tweet.model.TweetTrendLogBean
import com.lorrenia.quasato.detail.ContentActivity

class TweetVideoHandler(var sourcePage: String?, var sourceId: String?, private val followTag: String, private val httpClient: QuasatoApiClient, private val fragmentManager: FragmentManager?) : TweetActionListener<TrendTweetVideoViewModel> {
    override fun onItemClick(ctx: Context, position: Int, model: TrendTweetVideoViewModel, adhesionPosition: Int) {
        // Uses the reposted tweet when there is one; a null or blank id means no navigation.
        val originBean = model.repost?.tweetBean ?: model.tweetBean
        val tweetId = originBean?.tweetId
        tweetId?.takeUnless { it.isBlank() }?.let {
            val tweetContainerBean = TweetContainerBean(model.containerId, model.containerType, originBean)
            // Null unless opened from TopicDetailActivity.
            var topicId = (ctx as? TopicDetailActivity)?.topicId
            // rInfo is read from model.tweetBean, not from originBean.
            val nearbyBean = TweetTrendLogBean(sourcePage, adhesionPosition.toString(), model.grade, model.tweetBean?.rInfo, topicId)
            ContentActivity.start(ctx, it, tweetContainerBean, false, nearbyBean)
        }
    }

    override fun onItemShow(itemParams: Map<String, Any?>) {
        // Writes the tab label into a copy of the caller's map before reporting.
        val params = itemParams.toMutableMap()
        label?.let { label ->
            params["tag_id"] = label.labelId
            params["tag_type"] = label.labelType
        }
        // The report receives yet another copy, so the logger cannot alter params.
        TrendLogger.reportCardDataSource(params.toMutableMap(), sourcePage, sourceId)
    }

    override fun onItemClickTrack(itemParams: Map<String, Any?>) {
        val params = itemParams.toMutableMap()
        label?.let { label ->
            params["tag_id"] = label.labelId
            params["tag_type"] = label.labelType
        }
        TrendLogger.reportCardDataSourceAndFlush(params.toMutableMap(), sourcePage, sourceId)
    }

    /**
     * Action tracking is reported through reportDeleteButton.
     */
    override fun onActionTrack(itemParams: Map<String, Any?>) {
        val params = itemParams.toMutableMap()
        label?.let { label ->
            params["tag_id"] = label.labelId
            params["tag_type"] = label.labelType
        }
        TrendLogger.reportDeleteButton(params.toMutableMap(), sourcePage, sourceId)
    }

    override fun onTweetClick(ctx: Context, model: TrendTweetVideoViewModel) {
        // A null tweetId sends nothing; grade must parse as an integer, so "3" gives 3 while null
        // or "x" gives 0.
        model.tweetId?.let { tweetId ->
            TweetGradeObserver().also {
                dislikeTweet(tweetId, model.grade?.toIntOrNull() ?: 0).subscribe(it)
            }
        }
    }

    var pageTag: String = ""
    /**
     * While null, tracking reports carry no tag_id or tag_type.
     */
    var label: TrendTabLabel? = null

    /**
     * Every callback is empty, so success, network failures and server errors all pass silently.
     */
    class TweetGradeObserver : ApiSubscriber<EmptyResponse>() {
        override fun onFinish() {

        }

        override fun onNetworkError() {
        }

        override fun onNext(t: EmptyResponse) {
        }

        override fun showError(code: Int, msg: String) {
        }

    }
}
