/*
 * Handles taps and visibility callbacks for music cards in the trend feed. Tapping a repost card
 * opens the content detail screen. Tapping an original card, or any action button, plays the
 * model's recording and posts a PlayRequestEvent with pageTag and the adhesion position. Show and
 * expose callbacks copy the card parameters, add the tab label's id and type when label is set,
 * and pass them to TrendLogger, with exposure using the flushing report. The owner sets pageTag
 * and label after construction.
 */
package com.lorrenia.quasato.trend.tweetaction

import android.content.Context
import androidx.fragment.app.FragmentManager
import com.lorrenia.framework.log.model.LogRecordBean
import com.lorrenia.framework.utils.rx.RxBus
import com.lorrenia.quasato.api.QuasatoApiClient
import com.lorrenia.quasato.contentclassify.topic.detail.TopicDetailActivity
import com.lorrenia.quasato.detail.ContentActivity
import com.lorrenia.quasato.general.bean.Recordings
import com.lorrenia.quasato.player.PlayerConfig
import com.lorrenia.quasato.player.PlayerFacade
import com.lorrenia.quasato.player.event.PlayRequestEvent
import com.lorrenia.quasato.trend.TrendLogger
import com.lorrenia.quasato.trend.adapter3.TrendTweetMusicAdapter
import com.lorrenia.quasato.trend.bean.TrendTabLabel
import com.lorrenia.quasato.trend.bean.TrendTweetMusicViewModel
import com.lorrenia.quasato.tweet.model.TweetTrendLogBean

class TrendMusicItemHandler<M : TrendTweetMusicViewModel>(var sourcePage: String?, var sourceId: String?, private val followTag: String, private val httpClient: QuasatoApiClient, private val fragmentManager: FragmentManager?) : TrendTweetMusicAdapter.TrendTweetMusicListener<M> {

    override fun onCardClick(context: Context, position: Int, model: M, adhesionPosition: Int) {
        // Reposts navigate instead of playing; a null or blank tweetId makes the tap do nothing.
        if (model.repost != null) {
            model.tweetId?.takeUnless {
                it.isBlank()
            }?.let { tweetId ->
                val topicId = (context as? TopicDetailActivity)?.topicId
                // Here the grade comes from tweetBean, whereas the play path below uses
                // model.grade.
                val nearbyBean = TweetTrendLogBean(sourcePage, adhesionPosition.toString(), model.tweetBean?.grade, model.tweetBean?.rInfo, topicId)
                ContentActivity.start(context, tweetId, model.tweetBean, false, nearbyBean)
            }
        } else {
            val topicId = (context as? TopicDetailActivity)?.topicId
            val music = model.theMusic
            val nearbyBean = TweetTrendLogBean(sourcePage, adhesionPosition.toString(), model.grade, model.tweetBean?.rInfo, topicId)
            playRecording(music, 0, nearbyBean)
            // Posted even when theMusic is null, since playRecording then does nothing.
            RxBus.getInstance().post(PlayRequestEvent(pageTag, adhesionPosition))
        }
    }

    override fun onActionClick(context: Context, position: Int, model: M, adhesionPosition: Int) {
        val music = model.theMusic
        val recording = music
        // Action taps log no topicId, unlike card taps.
        val nearbyBean = TweetTrendLogBean(sourcePage, adhesionPosition.toString(), model.grade, model.tweetBean?.rInfo, null)
        playRecording(recording, 0, nearbyBean)
        RxBus.getInstance().post(PlayRequestEvent(pageTag, adhesionPosition))
    }

    override fun onCardShow(cardParams: Map<String, Any?>) {
        // Copying leaves the caller's map unchanged; label values overwrite any tag_id or tag_type
        // already present.
        val params = cardParams.toMutableMap()
        label?.let { label ->
            params["tag_id"] = label.labelId
            params["tag_type"] = label.labelType
        }
        TrendLogger.reportCardDataSource(params, sourcePage, sourceId)
    }

    override fun onCardExpose(cardParams: Map<String, Any?>) {
        val params = cardParams.toMutableMap()
        label?.let { label ->
            params["tag_id"] = label.labelId
            params["tag_type"] = label.labelType
        }
        TrendLogger.reportCardDataSourceAndFlush(params, sourcePage, sourceId)
    }

    /**
     * Builds a PlayerConfig from a log record of sourcePage and sourceId, enables auto-play,
     * stores beatmapId as repeatCount (0 from both callers) and attaches the trend log bean; a
     * null recording skips all of it.
     */
    private fun playRecording(recording: Recordings?, beatmapId: Int, nearbyBean: TweetTrendLogBean) {
        recording?.let {
            val config = PlayerConfig.createFromLogRecord(LogRecordBean.obtain(sourcePage, sourceId))
            config.isAutoPlay = true
            config.repeatCount = beatmapId
            config.setTrendLog(nearbyBean)
            PlayerFacade.playRecording(it, config, sourceId)
        }
    }

    /**
     * Read when posting PlayRequestEvent; stays empty until the owner sets it.
     */
    var pageTag: String = ""
    /**
     * While null, card reports carry no tag keys.
     */
    var label: TrendTabLabel? = null
}
