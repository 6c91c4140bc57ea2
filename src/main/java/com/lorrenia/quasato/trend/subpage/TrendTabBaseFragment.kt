/*
 * Base fragment for trend tabs. It reads the TabCategory passed in its arguments and gives it to
 * its presenter, which must be a TrendTabBasePresenter. It also derives the tab name from the
 * category key. Its helpers build the row adapter from one set of trend item delegates, each
 * constructed with the same page, source, topic, API client and fragment manager. The family
 * variant takes page, source and topic from the presenter and registers a post-count header binder
 * on top. Because the presenter's values depend on the tab set in onCreate, the adapters should be
 * built after onCreate. Before that, the topic reads as "main".
 */
package com.lorrenia.quasato.trend.subpage

import android.os.Bundle
import androidx.fragment.app.FragmentManager
import com.lorrenia.quasato.QuasaToApplication
import com.lorrenia.quasato.api.QuasatoApiClient
import com.lorrenia.quasato.trend.adapter2.TrendFollowingFragment
import com.lorrenia.quasato.trend.adapter2.TrendTopicAdapter
import com.lorrenia.quasato.trend.adapter3.MomentsHeaderCountItemBinder
import com.lorrenia.quasato.trend.bean.TrendTweetMusicAudioViewModel
import com.lorrenia.quasato.trend.bean.TrendTweetMusicVideoViewModel
import com.lorrenia.quasato.trend.tabchannel.TabCategory
import com.lorrenia.quasato.trend.tweetaction.MusicCardPresenter
import com.lorrenia.quasato.trend.tweetaction.TrendMusicItemHandler
import com.lorrenia.quasato.trend.tweetaction.TrendTweetActions
import com.lorrenia.quasato.trend.tweetaction.TrendTweetPresenter
import com.lorrenia.quasato.trend.tweetaction.TrendTweetPresenter2
import com.lorrenia.quasato.trend.tweetaction.TrendTweetPresenter3
import com.lorrenia.quasato.trend.tweetaction.TweetVideoHandler
import com.lorrenia.quasato.view.presenter.BindingAdapter

abstract class TrendTabBaseFragment : TrendFollowingFragment() {
    /**
     * Held from onCreate on; null when no "trend_tabs" argument was set.
     */
    private var trendTab: TabCategory? = null

    /**
     * Exposes the same TabCategory as trendTab to subclasses, read-only.
     */
    protected val topicSingleImageAudioImpl: TabCategory? get() = trendTab

    /**
     * Subclasses override this to return true; the base always returns false.
     */
    open fun needFilterFollow(): Boolean = false

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // The tab is read from the "trend_tabs" key that TrendTabFragment.newInstance writes. The
        // next line casts mPresenter, so a presenter of another type throws ClassCastException
        // here.
        trendTab = arguments?.getParcelable("trend_tabs")
        (mPresenter as TrendTabBasePresenter).trendTab = trendTab
    }

    /**
     * The lowercased tab key, for example "Music" becomes "music"; null when there is no tab or
     * key.
     */
    override fun getTabName(): String? = trendTab?.key?.lowercase()

    /** The feed's rows (recordings, music videos, videos, pictures and text) through the trend delegates in their first layout. */
    protected fun trendRowsAdapter(page: String?, source: String?, topic: String, httpClient: QuasatoApiClient, fragmentManager: FragmentManager?): TrendTopicAdapter =
            TrendTopicAdapter(TrendTweetPresenter2<TrendTweetMusicAudioViewModel>(page, source, topic, httpClient, fragmentManager),
                    TrendTweetPresenter2<TrendTweetMusicVideoViewModel>(page, source, topic, httpClient, fragmentManager),
                    TrendMusicItemHandler<TrendTweetMusicAudioViewModel>(page, source, topic, httpClient, fragmentManager),
                    TrendMusicItemHandler<TrendTweetMusicVideoViewModel>(page, source, topic, httpClient, fragmentManager),
                    MusicCardPresenter<TrendTweetMusicAudioViewModel>(page, source, topic, httpClient, fragmentManager),
                    MusicCardPresenter<TrendTweetMusicVideoViewModel>(page, source, topic, httpClient, fragmentManager),
                    TrendTweetPresenter(page, source, topic, httpClient, fragmentManager),
                    TrendTweetActions(page, source, topic, httpClient, fragmentManager),
                    TrendTweetPresenter3(page, source, topic, httpClient, fragmentManager),
                    TweetVideoHandler(page, source, topic, httpClient, fragmentManager), getPresentGroup(), true, 1, getLogParams())

    /** The rows of a family home's tab: the count of posts; recordings, music videos and the other posts through the trend delegates, as the feed's tabs show them. */
    protected fun familyRowsAdapter(): BindingAdapter {
        // Same cast as in onCreate; the presenter supplies page, source and topic for every
        // delegate.
        val presenter = mPresenter as TrendTabBasePresenter
        return trendRowsAdapter(presenter.getPageName(), presenter.getSourceName(), presenter.getTopicId(),
                QuasaToApplication.getApplicationComponent().httpClient, fragmentManager)
                .apply { register(MomentsHeaderCountItemBinder()) }
    }
}
