package com.lorrenia.quasato.detail.mvp.repost

import android.app.Activity
import android.content.Context
import com.lorrenia.framework.log.EventLogger
import com.lorrenia.framework.log.model.LogRecordBean
import com.lorrenia.framework.log.source.LogSource
import com.lorrenia.quasato.detail.presenter.base.ListPresenter
import com.lorrenia.quasato.detail.presenter.base.ListView
import com.lorrenia.quasato.general.bean.tweet.TweetBean
import com.lorrenia.quasato.player.PlayerConfig
import com.lorrenia.quasato.player.PlayerFacade
import com.lorrenia.quasato.songcache.CollabJoiner
import com.lorrenia.quasato.tweet.model.TweetContainerBean
import com.lorrenia.quasato.util.ProfileNavigator

/**
 * The actions of a reposted recording shown inside a repost's detail: play it, sing it, and open
 * the profiles of its singers.
 */
class RepostPresenter(val logParams: LogSource) : ListPresenter<ListView>() {

    /** Plays the recording, which opens its play detail page. */
    fun startRecordingDetail(context: Context, tweet: TweetContainerBean) {
        val recordings = tweet.tweetBean?.recoding ?: return
        val config = PlayerConfig.createFromLogRecord(LogRecordBean.obtain(logParams.getPageName(), logParams.getSourceName()))
        config.isAutoPlay = true
        PlayerFacade.playRecording(recordings, config, logParams.getSourceName())
    }

    fun logPlay(params: Map<String, Any?>) {
        EventLogger.getInstance().logClick(logParams.getPageName(), "sing", logParams.getSourceName(), params)
    }

    /** Sings the recording's song (or joins its collab). */
    fun startRecording(context: Context, tweetBean: TweetBean) {
        CollabJoiner.join(context, tweetBean.recoding, 0, logParams)
    }

    /** Opens the profile of the collab's joiner. */
    fun joinCollabPlay(activity: Activity, userId: String?) {
        userId ?: return
        ProfileNavigator.openProfile(activity, userId)
    }

    /** Opens the profile of the collab's inviter. */
    fun inviteCollabPlay(activity: Activity, userId: String?) {
        userId ?: return
        ProfileNavigator.openProfile(activity, userId)
    }
}
