/*
 * Handles taps and logging for music cards in a trend list. An item click on a repost opens the
 * tweet's content screen. Any other item click, and every action click, plays the card's recording
 * through PlayerFacade with autoplay and a trend log bean, then posts a PlayRequestEvent with
 * pageTag and the index on RxBus. The three tracking methods copy the given params, add tab label
 * fields when tabLabel is set, and pass them to different TrendLogger reports with source and
 * pageName. A content click sends dislikeTweet, and its result goes to a callback whose handlers
 * are empty.
 */
package com.lorrenia.quasato.trend.tweetaction

import android.content.Context
import androidx.fragment.app.FragmentManager
import com.lorrenia.framework.log.model.LogRecordBean
import com.lorrenia.framework.network.converter.EmptyResponse
import com.lorrenia.framework.network.kit.ApiSubscriber
import com.lorrenia.framework.utils.rx.RxBus
import com.lorrenia.quasato.api.QuasatoApiClient
import com.lorrenia.quasato.contentclassify.topic.detail.TopicDetailActivity
import com.lorrenia.quasato.detail.ContentActivity
import com.lorrenia.quasato.general.bean.Recordings
import com.lorrenia.quasato.tweet.action.dislikeTweet
import com.lorrenia.quasato.player.PlayerConfig
import com.lorrenia.quasato.player.PlayerFacade
import com.lorrenia.quasato.player.event.PlayRequestEvent
import com.lorrenia.quasato.trend.adapter3.BaseTrendTweetMusicDelegate
import com.lorrenia.quasato.trend.bean.TrendTabLabel
import com.lorrenia.quasato.trend.bean.TrendTweetMusicViewModel
import com.lorrenia.quasato.tweet.model.TweetTrendLogBean
import com.lorrenia.quasato.trend.TrendLogger

/**
 * M is bound to TrendTweetMusicViewModel, so every callback reads the same tweet, music and grade
 * fields; source and pageName go into every log bean and player config built here.
 */
class MusicCardPresenter<M : TrendTweetMusicViewModel>(private var source: String?
                                                       , private var pageName: String?
                                                       , private val followTag: String
                                                       , private val httpClient: QuasatoApiClient
                                                       , private val fragment: FragmentManager?) : BaseTrendTweetMusicDelegate.ItemActionListener<M> {

    /**
     * Set by the owner; when non-null, its labelId and labelType are added as tag_id and tag_type
     * to each tracked map, and when null no tag fields are added.
     */
    var tabLabel: TrendTabLabel? = null
    /**
     * Sent in every PlayRequestEvent, so it stays the empty string until the owner assigns it.
     */
    var pageTag: String = ""
    /**
     * Written into the recording's duetSource by onActionClicked when the card has a non-empty
     * promotionCard.
     */
    private val duetCardSource = "justduet_card"

    override fun onItemClicked(context: Context, index: Int, data: M, position: Int) {
        // A non-null repost takes the navigation path only, with no playback and no event posted.
        if (data.repost != null) {
            val tweetId = data.tweetId
            // A null or blank tweet id makes the click do nothing.
            if (!tweetId.isNullOrBlank()) {
                // The topic id is logged only when the click comes from a TopicDetailActivity; any
                // other context logs null.
                val topicIdString = when (context) {
                    is TopicDetailActivity -> {
                        context.topicId
                    }
                    else -> {
                        null
                    }
                }
                ContentActivity.start(context, tweetId, data.tweetBean, false,
                        TweetTrendLogBean(source, position.toString(), data.tweetBean?.grade, data.tweetBean?.rInfo, topicIdString))
            }
        } else {
            val topicIdString = when (context) {
                is TopicDetailActivity -> {
                    context.topicId
                }
                else -> {
                    null
                }
            }
            // This path takes the grade from the view model itself, while the repost path reads it
            // from tweetBean.
            val recordings = data.theMusic
            playRecordings(recordings, 0,
                    TweetTrendLogBean(source, position.toString(), data.grade, data.tweetBean?.rInfo, topicIdString), data.tweetBean?.rReason)
            // Posted even when theMusic is null, because playRecordings skips a null recording
            // without reporting back.
            RxBus.getDefault().post(PlayRequestEvent(pageTag, index))
        }
    }

    override fun onActionClicked(context: Context, index: Int, data: M, position: Int) {
        // A null or empty promotionCard leaves duetSource unchanged; otherwise the value is
        // written onto the recording object itself before playback.
        data.promotionCard?.takeUnless { it.isEmpty() }?.let {
            data.theMusic?.duetSource = duetCardSource
        }
        // No topic id is logged on this path, whatever the context.
        playRecordings(data.theMusic, 0,
                TweetTrendLogBean(source, position.toString(), data.grade, data.tweetBean?.rInfo, null), data.tweetBean?.rReason)
        RxBus.getDefault().post(PlayRequestEvent(pageTag, index))
    }

    override fun trackExposure(params: Map<String, Any?>) {
        // The copy keeps the caller's map unchanged; put replaces any tag_id or tag_type already
        // in the params.
        val logParams = params.toMutableMap()
        tabLabel?.let {
            logParams.put("tag_id", it.labelId)
            logParams.put("tag_type", it.labelType)
        }
        // Exposure uses the plain report, trackAction the flushing variant, and trackClick the
        // delete-button report.
        TrendLogger.reportCardDataSource(logParams, source, pageName)
    }

    override fun trackAction(params: Map<String, Any?>) {
        val logParams = params.toMutableMap()
        tabLabel?.let {
            logParams.put("tag_id", it.labelId)
            logParams.put("tag_type", it.labelType)
        }
        TrendLogger.reportCardDataSourceAndFlush(logParams, source, pageName)
    }

    override fun trackClick(params: Map<String, Any?>) {
        val logParams = params.toMutableMap()
        tabLabel?.let {
            logParams.put("tag_id", it.labelId)
            logParams.put("tag_type", it.labelType)
        }
        TrendLogger.reportDeleteButton(logParams, source, pageName)
    }

    /**
     * A null recording plays nothing. Otherwise the config is built from a LogRecordBean of source
     * and pageName, then autoplay, the repeat count, the recommend reason as tag and the trend log
     * are set on it.
     */
    private fun playRecordings(recordings: Recordings?, repeatCount: Int, trendLog: TweetTrendLogBean?, recommendReason: String?) {
        recordings?.also {
            PlayerFacade.playRecording(recordings, PlayerConfig.createFromLogRecord(LogRecordBean.obtain(source, pageName)).also {
                it.isAutoPlay = true
                it.repeatCount = repeatCount
                it.tag = recommendReason
                it.trendLog = trendLog
            }, pageName)
        }
    }

    override fun onContentClicked(ctx: Context, data: M) {
        val tweetId = data.tweetId
        if (tweetId != null) {
            // The grade string is parsed to an Int, so "3" gives 3, while null or "abc" gives 0.
            dislikeTweet(tweetId, data.grade?.toIntOrNull() ?: 0)
                    .subscribe(MusicCardCallback())
        }
    }

    /**
     * Every handler is empty, so the dislike result, errors included, is dropped.
     */
    class MusicCardCallback : ApiSubscriber<EmptyResponse>() {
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
