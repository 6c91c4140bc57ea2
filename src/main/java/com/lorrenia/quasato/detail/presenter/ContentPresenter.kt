/*
 * Loads related content for the tweet shown by a ContentView each time the presenter resumes, and
 * offers follow, recording playback and navigation actions for that page. Recommend requests are
 * guarded by isRecommendLoading, which every subscriber callback clears, so a new load starts only
 * after the previous one reports back. Results and follow outcomes go back through the ContentView
 * callbacks, and each subscription is passed to addDisposable.
 */
package com.lorrenia.quasato.detail.presenter

import android.content.Context
import com.lorrenia.framework.fragment.mvp.BasePresenter
import com.lorrenia.framework.log.model.LogRecordBean
import com.lorrenia.framework.log.source.LogSource
import com.lorrenia.framework.network.kit.ApiSubscriber
import com.lorrenia.framework.utils.ResourceUtils
import com.lorrenia.framework.utils.ThreadUtils
import com.lorrenia.framework.utils.ToastUtils
import com.lorrenia.framework.utils.rx.RxCache
import com.lorrenia.quasato.R
import com.lorrenia.quasato.QuasaToApplication
import com.lorrenia.quasato.api.HttpClient
import com.lorrenia.quasato.detail.ContentActivity
import com.lorrenia.quasato.detail.bean.ContentDetailRecommendList
import com.lorrenia.quasato.detail.bean.ContentRecommendModel
import com.lorrenia.quasato.general.bean.Recordings
import com.lorrenia.quasato.general.bean.tweet.TweetBean
import com.lorrenia.quasato.player.PlayerConfig
import com.lorrenia.quasato.player.PlayerFacade
import com.lorrenia.quasato.user.UserManager
import com.lorrenia.quasato.user.model.FollowResponseBean

abstract class ContentPresenter<V : ContentView> : BasePresenter<V>() {

    /**
     * The API client is fetched from the application component on first use and then reused.
     */
    private val httpClient: HttpClient by lazy {
        QuasaToApplication.getApplicationComponent().api()
    }

    /**
     * True while a related-content request is in flight, so repeated resumes do not start
     * duplicate loads.
     */
    private var isRecommendLoading: Boolean = false

    override fun resume() {
        super.resume()
        loadRecommendList()
    }

    fun loadRecommendList() {
        if (isRecommendLoading) return
        // A repost is keyed by the reposted tweet's id, and any other tweet by its own id. With
        // neither id, nothing is requested and the flag stays false.
        val tweetId = (view as? ContentView)?.tweetBean?.repost?.tweetId
                ?: (view as? ContentView)?.tweetBean?.tweetId
        tweetId ?: return
        isRecommendLoading = true
        val subscriber = object : ApiSubscriber<ContentDetailRecommendList>() {
            override fun onNetworkError() {
                isRecommendLoading = false
            }

            override fun onFinish() {
                isRecommendLoading = false
            }

            override fun onData(model: ContentDetailRecommendList) {
                isRecommendLoading = false
                val items = model.items ?: return
                // An empty or missing item list leaves the view untouched and autoPlay unchanged.
                if (items.size > 0) {
                    val list = ArrayList<ContentRecommendModel>()
                    items.forEach { bean ->
                        list.add(ContentRecommendModel(bean.tweetBean))
                    }
                    (view as? ContentView)?.showRecommendList(list)
                    // autoPlay is cleared in a posted main-thread task, so it is still true while
                    // showRecommendList runs.
                    if (autoPlay) {
                        ThreadUtils.getMainHandler().post {
                            autoPlay = false
                        }
                    }
                }
            }

            override fun showError(code: Int, message: String) {
                isRecommendLoading = false
            }
        }

        // The request goes through RxCache's passThroughTransformer before subscribing.
        httpClient.apiService.getRelatedContent(tweetId)
                .compose(RxCache.passThroughTransformer())
                .subscribe(subscriber)
        addDisposable(subscriber.disposable)
    }

    /**
     * 关注一个用户
     */
    fun followUser(userId: String) {
        // Network errors and API errors both show a toast. A null or empty API message falls back
        // to the follow_fail string. onFinish reports "success" or "failed" to the view depending
        // on mode.
        val subscribe = object : ApiSubscriber<FollowResponseBean>() {
            override fun onNetworkError() {
                ToastUtils.showToast(ResourceUtils.getString(R.string.network_error_toast))
            }

            override fun onFinish() {
                if (mode) {
                    (view as? ContentView)?.onFollowResult("success")
                } else {
                    (view as? ContentView)?.onFollowResult("failed")
                }
            }

            override fun onData(model: FollowResponseBean) {
                (view as? ContentView)?.onFollowSuccess()
            }

            override fun showError(code: Int, message: String?) {
                ToastUtils.showToast(if (message.isNullOrEmpty()) ResourceUtils.getString(R.string.follow_fail) else message)
            }
        }
        UserManager.follow("content_detail", userId).subscribe(subscribe)
        addDisposable(subscribe.disposable)
    }

    /**
     * 播放一首录音
     */
    fun playRecording(recordings: Recordings?, repeatCount: Int, logParams: LogSource) {
        // A null recording is ignored. The config is built from a log record of the page and
        // source names, with autoplay forced on and repeatCount passed through unchanged.
        recordings ?: return
        val config = PlayerConfig.createFromLogRecord(LogRecordBean.obtain(logParams.getPageName(), logParams.getSourceName()))
        config.isAutoPlay = true
        config.repeatCount = repeatCount
        PlayerFacade.playRecording(recordings, config, logParams.getSourceName())
    }

    /**
     * 打开另一个content
     */
    fun openContent(activity: Context, tweetBean: TweetBean) {
        // Tweets without an id are not opened.
        val tweetId = tweetBean.tweetId ?: return
        ContentActivity.start(activity, tweetId, tweetBean)
    }

    companion object
}
