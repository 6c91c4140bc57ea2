/*
 * Reposts either a recording or a whole tweet, and logs the related share, repost-comment and
 * fast-repost actions. setIntent must run first: it copies the extras into private fields and
 * derives tweetType. Every other method reads those fields, so before setIntent runs they see
 * nulls. The overridden read-only properties expose those fields to RecordingPresenter under its
 * own names. loadRecordings picks the repository call from type, and each success posts a
 * RepostEvent, shows a toast and calls view?.onRecordingReady().
 */
package com.lorrenia.quasato.detail.comment.presenter

import android.content.Intent
import com.lorrenia.framework.log.EventLogger
import com.lorrenia.framework.log.source.LogSource
import com.lorrenia.framework.network.kit.ApiSubscriber
import com.lorrenia.framework.utils.rx.RxBus
import com.lorrenia.framework.utils.rx.RxCache
import com.lorrenia.framework.utils.showToast
import com.lorrenia.quasato.R
import com.lorrenia.quasato.detail.event.RepostEvent
import com.lorrenia.quasato.detail.presenter.log.RecordingPresenter
import com.lorrenia.quasato.detail.presenter.log.RecordingView
import com.lorrenia.quasato.general.bean.Recordings
import com.lorrenia.quasato.general.bean.tweet.TweetBean
import com.lorrenia.quasato.lofter.composer.repository.ComposerRepository
import com.lorrenia.quasato.tweet.model.TweetTrendLogBean
import com.lorrenia.quasato.user.model.BaseUserModel

/**
 * 转发Tweet
 */
class RepostTweetPresenter(logParam: LogSource) : RecordingPresenter(logParam) {
    private var tweetId: String? = null

    private var tweetBean: TweetBean? = null
    private var type: Int? = null
    override var recordings: Recordings? = null
    private var tweetType: String? = null
    private var dataSource: TweetTrendLogBean? = null

    override val recordingTweet: TweetBean?
        get() = tweetBean

    /**
     * Returns the "type" extra unchanged; the value 1 selects the recording repost path in
     * loadRecordings.
     */
    override val recordingCount: Int?
        get() = type

    /**
     * Returns the tweet id, the same value loadRecordings sends for a recording repost.
     */
    override val recordingUrl: String?
        get() = tweetId

    override val recordingTrendLog: TweetTrendLogBean?
        get() = dataSource

    override fun setIntent(intent: Intent?) {
        super.setIntent(intent)
        // With a null intent or null extras the method returns here, and every field keeps its
        // earlier value.
        val extras = intent?.extras ?: return
        this.tweetId = extras.getString("tweet_id")
        this.tweetBean = extras.getParcelable("tweet_bean")
        this.recordings = extras.getParcelable("recording")
        // A missing "type" key reads as 0, which loadRecordings treats as a tweet repost.
        this.type = extras.getInt("type")
        this.dataSource = extras.getParcelable("key_tweet_log_params")
        // For a repost, the inner tweet's type gets a prefix. tweetType "repost" with
        // repost.tweetType "video" gives "repost_video", and a null inner type gives "repost_null"
        // because string templates print null as "null".
        tweetType = if (tweetBean?.tweetType == "repost") {
            "repost_${tweetBean?.repost?.tweetType}"
        } else {
            tweetBean?.tweetType
        }
    }

    /**
     * Stays null until setIntent has computed tweetType.
     */
    override val recordingTag: String?
        get() = tweetType

    override fun loadRecordings() {
        if (type == 1) {
            //转发 recording
            val id = tweetId
            // The same tweetId is passed for both arguments. If the repository returns null, the
            // safe calls skip subscribing and nothing is shown.
            ComposerRepository.repostRecording(id, id)?.compose(RxCache.passThroughTransformer())
                    ?.subscribe(object : ApiSubscriber<TweetBean>() {
                        override fun onNetworkError() {
                            showToast(R.string.network_error)
                        }

                        override fun showError(code: Int, message: String?) {
                            if (message != null) {
                                showToast(message)
                            } else {
                                showToast(R.string.repost_fail)
                            }
                        }

                        // Only this recording branch logs "repost_result". container_type is put
                        // after toParams, so it replaces any container_type that toParams may have
                        // written.
                        override fun onFinish() {
                            val param = HashMap<String, Any?>()
                            param["sm_id"] = id
                            TweetTrendLogBean.toParams(param, dataSource)
                            param["container_type"] = "record"
                            if (mode) {
                                param["result"] = "success"
                            } else {
                                param["result"] = "failed"
                            }
                            EventLogger.getInstance().logEvent(logParam.pageName, "repost_result", logParam.sourceName, param)
                        }

                        override fun onData(tweet: TweetBean?) {
                            RxBus.getInstance().post(RepostEvent(tweetId ?: "", tweet))
                            showToast(R.string.repost_toast_tips)
                            view?.onRecordingReady()
                        }
                    })
        } else {
            // With no tweetBean, the tweet repost is skipped and the user sees nothing.
            tweetBean?.let { bean ->
                ComposerRepository.repostTweet(bean)?.compose(RxCache.passThroughTransformer())
                        ?.subscribe(object : ApiSubscriber<TweetBean>() {
                            override fun onNetworkError() {
                                showToast(R.string.network_error)
                            }

                            override fun showError(code: Int, message: String?) {
                                if (message != null) {
                                    showToast(message)
                                } else {
                                    showToast(R.string.repost_fail)
                                }
                            }

                            override fun onFinish() {
                            }

                            override fun onData(tweet: TweetBean?) {
                                RxBus.getInstance().post(RepostEvent(tweetId ?: "", tweet))
                                // Shows R.string.repost here, unlike the repost_toast_tips message
                                // of the recording branch.
                                showToast(R.string.repost)
                                view?.onRecordingReady()
                            }

                        })
            }

        }
    }

    override fun getRecordingId() {
        val param = HashMap<String, Any?>()
        param["sm_id"] = tweetId
        // Type 1 logs container_type "record". Every other type, including 0 and null, logs
        // tweetType, or "sm" when tweetType is still null.
        when (type) {
            1 -> {
                param["container_type"] = "record"
            }
            else -> {
                param["container_type"] = tweetType ?: "sm"
            }
        }

        TweetTrendLogBean.toParams(param, dataSource)
        EventLogger.getInstance().logEvent(logParam.pageName, "share", logParam.sourceName, param)
    }

    override fun getRecordingTitle() {
        val param = HashMap<String, Any?>()
        param["sm_id"] = tweetId
        param["container_type"] = tweetType ?: "sm"
        TweetTrendLogBean.toParams(param, dataSource)
        EventLogger.getInstance().logEvent(logParam.pageName, "repost_comment", logParam.sourceName, param)
    }

    override fun playRecording() {
        val param = HashMap<String, Any?>()
        param["sm_id"] = tweetId
        param["adult_content"] = BaseUserModel.getAdultContentLogType(tweetBean?.grade)
        TweetTrendLogBean.toParams(param, dataSource)
        // This put runs after toParams, so this container_type overrides any value toParams adds,
        // whereas the two methods above put it before toParams.
        param["container_type"] = tweetType ?: "sm"
        EventLogger.getInstance().logEvent(logParam.pageName, "fast_repost", logParam.sourceName, param)
    }
}
