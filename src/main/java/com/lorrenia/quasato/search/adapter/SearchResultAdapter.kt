/*
 * Builds the RecyclerView adapter for the all-results search tab by registering one row renderer
 * per content kind on a TraceLegoAdapter: shared header, footer, spacer and empty rows, search
 * headers, songs, users, topics, feedback, artists, tags, a native ad, five kinds of trend post
 * and a banner. Many of the search renderers also receive the keyword string as it was when the
 * adapter was constructed. The click callbacks built here log an EventLogger event under the
 * "search" category and then forward to the optional OnSearchFragmentInteractionListener. Topic
 * taps take a different path: they save a search-history entry and open TopicDetailActivity.
 */
package com.lorrenia.quasato.search.adapter

import android.content.Context
import android.text.TextUtils
import com.lorrenia.common.component.CommonEmptyComponent
import com.lorrenia.common.component.CommonFooterComponent
import com.lorrenia.common.component.CommonHeaderComponent
import com.lorrenia.common.component.CommonSpacerComponent
import com.lorrenia.common.view.recyclerview.trace.TraceLegoAdapter
import com.lorrenia.framework.utils.ResourceUtils
import com.lorrenia.framework.utils.ext.ActivityUtils
import com.lorrenia.quasato.R
import com.lorrenia.quasato.QuasaToApplication
import com.lorrenia.quasato.analytics.EventLogger
import com.lorrenia.quasato.contentclassify.topic.detail.TopicDetailActivity
import com.lorrenia.quasato.general.bean.SearchArtist
import com.lorrenia.quasato.general.bean.SearchHistoryBean
import com.lorrenia.quasato.general.bean.SearchSong
import com.lorrenia.quasato.general.bean.SearchUser
import com.lorrenia.quasato.general.bean.TopicModel
import com.lorrenia.quasato.nativead.a.NativeAdAdapter
import com.lorrenia.quasato.search.OnSearchFragmentInteractionListener
import com.lorrenia.quasato.search.adapter2.BaseSearchArtistAdapter
import com.lorrenia.quasato.search.adapter2.BaseSearchSongAdapter
import com.lorrenia.quasato.search.adapter2.BestArtistAdapter
import com.lorrenia.quasato.search.adapter2.BestHeaderAdapter
import com.lorrenia.quasato.search.adapter2.BestSongAdapter
import com.lorrenia.quasato.search.adapter2.BestTagsAdapter
import com.lorrenia.quasato.search.adapter2.SearchArtistAdapter
import com.lorrenia.quasato.search.adapter2.SearchBannerAdapter
import com.lorrenia.quasato.search.adapter2.SearchBestUserDelegate
import com.lorrenia.quasato.search.adapter2.SearchEmptyAdapter
import com.lorrenia.quasato.search.adapter2.SearchFeedbackAdapter
import com.lorrenia.quasato.search.adapter2.SearchFooterDelegate
import com.lorrenia.quasato.search.adapter2.SearchHeaderAdapter
import com.lorrenia.quasato.search.adapter2.SearchPeopleDelegate
import com.lorrenia.quasato.search.adapter2.SearchSongDelegate
import com.lorrenia.quasato.search.adapter2.SearchTagAdapter
import com.lorrenia.quasato.search.adapter2.SearchTopicAdapter
import com.lorrenia.quasato.trend.adapter3.TrendTweetImageAdapter
import com.lorrenia.quasato.trend.adapter3.TrendTweetMusicAdapter2
import com.lorrenia.quasato.trend.adapter3.TrendTweetMusicAudioAdapter
import com.lorrenia.quasato.trend.adapter3.TrendTweetMusicVideoBinder
import com.lorrenia.quasato.trend.adapter3.TrendTweetTextAdapter
import com.lorrenia.quasato.trend.adapter3.TweetVideoAdapter
import com.lorrenia.quasato.trend.bean.TrendTweetMusicAudioViewModel
import com.lorrenia.quasato.trend.bean.TrendTweetMusicVideoViewModel
import com.quavarex.lego.d_2

/**
 * 全部 Tab
 *
 * @property listener 监听用户行为
 * @param trendTweetMusicAudioInteractionImpl 动态列表监听的动作
 * @param trendTweetMusicVideoInteractionImpl 动态列表监听的动作
 * @param trendTweetImageInteractionImpl 动态列表监听的动作
 * @param trendTweetVideoInteractionImpl 动态列表监听的动作
 * @param trendTweetTextInteractionImpl 动态列表监听的动作
 */
class SearchResultAdapter constructor(
        val context: Context?,
        private var keyword: String?,
        private val searchType: Int,
        val listener: OnSearchFragmentInteractionListener?,
        trendTweetMusicAudioInteractionImpl: TrendTweetMusicAdapter2.TrendItemListener<TrendTweetMusicAudioViewModel>,
        trendTweetMusicVideoInteractionImpl: TrendTweetMusicAdapter2.TrendItemListener<TrendTweetMusicVideoViewModel>,
        trendTweetImageInteractionImpl: TrendTweetImageAdapter.TrendTweetImageListener,
        trendTweetVideoInteractionImpl: TweetVideoAdapter.OnTweetVideoActionListener,
        trendTweetTextInteractionImpl: TrendTweetTextAdapter.TweetActionListener,
        pageExtraEventParams: MutableMap<String, Any>,
        adCloseListener: NativeAdAdapter.AdCloseListener?): TraceLegoAdapter() {

    private val cells: ArrayList<d_2<*, *>> = ArrayList()

    /**
     * Every row type this tab can show is registered once here, including the loading, no-more,
     * spacer and empty rows (the list fragment adds those rows itself).
     */
    init {
        register(CommonHeaderComponent())
        register(CommonFooterComponent())
        register(CommonSpacerComponent())
        register(CommonEmptyComponent())
        register(SearchHeaderAdapter())
        register(BestHeaderAdapter())
        register(SearchFooterDelegate())
        // The plain song row and the best-match song row get identical callbacks: a sing tap is
        // logged with the label song_sing and forwarded to onSongSing, and any other tap is logged
        // as song_detail and forwarded to onSongClicked. The event is logged even when listener is
        // null, because only the forwarding call is null-safe.
        register(SearchSongDelegate(object : BaseSearchSongAdapter.OnSongClickListener {
            override fun onSongSingClick(item: SearchSong) {
                EventLogger.getInstance(QuasaToApplication.getAppContext()).logEvent("search", "click_search_all_tab_song", "song_sing")
                listener?.onSongSing(item)
            }

            override fun onSongClick(item: SearchSong) {
                EventLogger.getInstance(QuasaToApplication.getAppContext()).logEvent("search", "click_search_all_tab_song", "song_detail")
                listener?.onSongClicked(item)
            }
        }, keyword, searchType))
        // Same callback pair as the song row above, so taps on both rows report under one event
        // name and label.
        register(BestSongAdapter(object : BaseSearchSongAdapter.OnSongClickListener {
            override fun onSongSingClick(item: SearchSong) {
                EventLogger.getInstance(QuasaToApplication.getAppContext()).logEvent("search", "click_search_all_tab_song", "song_sing")
                listener?.onSongSing(item)
            }

            override fun onSongClick(item: SearchSong) {
                EventLogger.getInstance(QuasaToApplication.getAppContext()).logEvent("search", "click_search_all_tab_song", "song_detail")
                listener?.onSongClicked(item)
            }
        }, keyword, searchType))
        // The people row gets only the keyword and no click callback from this class.
        register(SearchPeopleDelegate(keyword))
        // User taps are logged before forwarding; the same event name is reused for non-artist
        // entries in the artist rows below.
        register(SearchBestUserDelegate(object : SearchBestUserDelegate.OnUserClickListener {
            override fun onUserClick(item: SearchUser) {
                EventLogger.getInstance(QuasaToApplication.getAppContext()).logEvent("search", "click_search_all_tab_user")
                listener?.onUserClicked(item)
            }
        }, keyword))
        register(SearchTopicAdapter(object : SearchTopicAdapter.OnTopicClickListener {
            override fun onTopicClick(item: TopicModel) {
                // A topic whose topicId is null or empty does nothing at all: no history entry, no
                // navigation and no event.
                if (!TextUtils.isEmpty(item.topicId)) {
                    // History is saved before the context check, so the entry is kept even when
                    // the topic page cannot be opened.
                    saveTopicHistory(item)
                    if (ActivityUtils.isContextActive(context)) {
                        // Opens the topic page by id; reached only after the id was found
                        // non-empty and ActivityUtils reported the context active.
                        TopicDetailActivity.start(context!!, item.topicId!!)
                    }
                }
            }

        }, keyword))
        // Feedback taps go straight to the listener with no event logged, unlike the other
        // callbacks in this block.
        register(SearchFeedbackAdapter(object : SearchFeedbackAdapter.OnFeedbackClickListener {
            override fun onFeedbackClick() {
                listener?.onFeedbackClicked()
            }
        }, keyword))
        register(SearchArtistAdapter(object : BaseSearchArtistAdapter.OnArtistClickListener {
            override fun onArtistClick(item: SearchArtist) {
                // Entries that are not artists are logged as a user click and routed to
                // onArtistResultTracked, which opens the user's page. They share the event name
                // used by SearchBestUserDelegate.
                if (item.isArtist) {
                    EventLogger.getInstance(QuasaToApplication.getAppContext()).logEvent("search", "click_search_all_tab_singer")
                    listener?.onArtistClicked(item)
                } else {
                    EventLogger.getInstance(QuasaToApplication.getAppContext()).logEvent("search", "click_search_all_tab_user")
                    listener?.onArtistResultTracked(item)
                }
            }
        }, keyword))
        // Same split as the artist row above: isArtist chooses between the singer event with
        // onArtistClicked and the user event with onArtistResultTracked.
        register(BestArtistAdapter(object : BaseSearchArtistAdapter.OnArtistClickListener {
            override fun onArtistClick(item: SearchArtist) {
                if (item.isArtist) {
                    EventLogger.getInstance(QuasaToApplication.getAppContext()).logEvent("search", "click_search_all_tab_singer")
                    listener?.onArtistClicked(item)
                } else {
                    EventLogger.getInstance(QuasaToApplication.getAppContext()).logEvent("search", "click_search_all_tab_user")
                    listener?.onArtistResultTracked(item)
                }
            }
        }, keyword))
        register(SearchEmptyAdapter())
        // The close listener may be null and is passed through as given; setEnabled(false) is
        // applied before the renderer is registered.
        register(NativeAdAdapter(adCloseListener).apply {
            setEnabled(false)
        })
        register(SearchTagAdapter(keyword))
        register(BestTagsAdapter(keyword))
        // All five trend post renderers receive the same false flag, the "search" source string
        // and one shared pageExtraEventParams map instance rather than separate copies.
        register(TrendTweetImageAdapter(trendTweetImageInteractionImpl, false, "search", pageExtraEventParams))
        register(TweetVideoAdapter(trendTweetVideoInteractionImpl, false, "search", pageExtraEventParams))
        register(TrendTweetMusicAudioAdapter(trendTweetMusicAudioInteractionImpl, false, "search", pageExtraEventParams))
        register(TrendTweetMusicVideoBinder(trendTweetMusicVideoInteractionImpl, false, "search", pageExtraEventParams))
        register(TrendTweetTextAdapter(trendTweetTextInteractionImpl, false, "search", pageExtraEventParams))
        register(SearchBannerAdapter(keyword))
    }


    /**
     * Builds a history entry titled with R.string.topic_template filled with the topic name and
     * stamped with the current time in milliseconds, copies the topic's actionUrl, and stores it
     * through the application component's general().saveSearchHistory. The type is fixed at 2 on
     * this path.
     */
    private fun saveTopicHistory(it: TopicModel) {
        val histotyBean = SearchHistoryBean(ResourceUtils.getString(R.string.topic_template, it.name), System.currentTimeMillis())
        histotyBean.type = 2
        histotyBean.actionUrl = it.actionUrl
        QuasaToApplication.getApplicationComponent().general().saveSearchHistory(histotyBean)
    }

}
