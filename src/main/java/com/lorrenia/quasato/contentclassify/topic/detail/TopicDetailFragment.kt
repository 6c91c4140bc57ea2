/*
 * Shows one tab of a topic's trend list, laid out by a page style taken from the fragment
 * arguments. newInstance stores the tab and the style, createPresenter makes a
 * TopicDetailListPresenter that gets the tab, and onCreate hands it the style. The style then
 * picks the layout manager and the side padding added on each appendItems. It is also passed to
 * TrendTopicAdapter, together with lazily built row handlers. Every handler shares the presenter's
 * page name, source name and topic id.
 */
package com.lorrenia.quasato.contentclassify.topic.detail

import android.os.Bundle
import android.view.View
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView
import androidx.recyclerview.widget.StaggeredGridLayoutManager
import com.lorrenia.common.component.CommonEmptyComponent
import com.lorrenia.common.component.CommonFooterComponent
import com.lorrenia.common.component.CommonHeaderComponent
import com.lorrenia.common.component.CommonSpacerComponent
import com.lorrenia.common.component.TrendPopularSpaceComponent
import com.lorrenia.framework.fragment.mvp.BasePresenter
import com.lorrenia.framework.utils.ResourceUtils
import com.lorrenia.quasato.R
import com.lorrenia.quasato.QuasaToApplication
import com.lorrenia.quasato.message.UnReadNumManager
import com.lorrenia.quasato.trend.adapter2.TrendTopicAdapter
import com.lorrenia.quasato.trend.bean.TrendTweetMusicAudioViewModel
import com.lorrenia.quasato.trend.bean.TrendTweetMusicVideoViewModel
import com.lorrenia.quasato.trend.tweetaction.MusicCardPresenter
import com.lorrenia.quasato.trend.tweetaction.TrendMusicItemHandler
import com.lorrenia.quasato.trend.tweetaction.TrendTweetActions
import com.lorrenia.quasato.trend.tweetaction.TrendTweetPresenter
import com.lorrenia.quasato.trend.tweetaction.TrendTweetPresenter2
import com.lorrenia.quasato.trend.tweetaction.TrendTweetPresenter3
import com.lorrenia.quasato.trend.tweetaction.TweetVideoHandler
import com.lorrenia.quasato.trend.subpage.TrendTabBaseFragment
import com.lorrenia.quasato.trend.tabchannel.TabCategory
import com.lorrenia.quasato.view.presenter.BindingAdapter

class TopicDetailFragment : TrendTabBaseFragment() {

    companion object {
        /**
         * A null pageStyle is stored as 1. A null trendTab is stored as null.
         */
        fun newInstance(trendTab: TabCategory?, pageStyle: Int?): TopicDetailFragment {
            val fragment = TopicDetailFragment()
            val bundle = Bundle()
            // The key trend_tabs is read back in createListPresenter, and page_style is read back
            // in onCreate.
            bundle.putParcelable("trend_tabs", trendTab)
            bundle.putInt("page_style", pageStyle ?: 1)
            fragment.arguments = bundle
            return fragment
        }
    }

    /**
     * onCreate overwrites the starting 1. It becomes null when the fragment has no arguments; null
     * falls to the default branch in createLayoutManager and matches neither padding case in
     * appendItems.
     */
    private var pageStyle: Int? = 1
    // 帖子视频
    private val mTrendTweetVideoImpl by lazy { TweetVideoHandler(presenter.getPageName(), presenter.getSourceName(), presenter.getTopicId(), QuasaToApplication.getApplicationComponent().httpClient, fragmentManager) }

    // The row handlers of this version's trend tabs, on this page's log names and topic.
    private val httpClient get() = QuasaToApplication.getApplicationComponent().httpClient
    /**
     * Each handler is built on first access, which happens when onStopCapture builds the adapter.
     * Every constructor reads the presenter's page name, source name and topic id at that point,
     * so the presenter must already exist.
     */
    private val musicAudioImpl by lazy { TrendTweetPresenter2<TrendTweetMusicAudioViewModel>(presenter.getPageName(), presenter.getSourceName(), presenter.getTopicId(), httpClient, fragmentManager) }
    private val musicVideoImpl by lazy { TrendTweetPresenter2<TrendTweetMusicVideoViewModel>(presenter.getPageName(), presenter.getSourceName(), presenter.getTopicId(), httpClient, fragmentManager) }
    private val singleImageAudioImpl by lazy { TrendMusicItemHandler<TrendTweetMusicAudioViewModel>(presenter.getPageName(), presenter.getSourceName(), presenter.getTopicId(), httpClient, fragmentManager) }
    private val singleImageVideoImpl by lazy { TrendMusicItemHandler<TrendTweetMusicVideoViewModel>(presenter.getPageName(), presenter.getSourceName(), presenter.getTopicId(), httpClient, fragmentManager) }
    private val twoRowAudioImpl by lazy { MusicCardPresenter<TrendTweetMusicAudioViewModel>(presenter.getPageName(), presenter.getSourceName(), presenter.getTopicId(), httpClient, fragmentManager) }
    private val twoRowVideoImpl by lazy { MusicCardPresenter<TrendTweetMusicVideoViewModel>(presenter.getPageName(), presenter.getSourceName(), presenter.getTopicId(), httpClient, fragmentManager) }
    private val tweetImageImpl by lazy { TrendTweetPresenter(presenter.getPageName(), presenter.getSourceName(), presenter.getTopicId(), httpClient, fragmentManager) }
    private val tweetVideoImpl by lazy { TrendTweetActions(presenter.getPageName(), presenter.getSourceName(), presenter.getTopicId(), httpClient, fragmentManager) }
    private val tweetTextImpl by lazy { TrendTweetPresenter3(presenter.getPageName(), presenter.getSourceName(), presenter.getTopicId(), httpClient, fragmentManager) }

    /**
     * Looked up from the current view on every access. It is null when there is no view, and then
     * the padding calls in appendItems do nothing.
     */
    private val swipeRefreshLayout: View? get() = view?.findViewById(R.id.trend_refresh)

    /**
     * onCreate casts mPresenter to TopicDetailListPresenter, which relies on this method returning
     * that type.
     */
    override fun createPresenter(): BasePresenter<*> {
        return createListPresenter()
    }

    /**
     * The tab is set at once, since the base builds the rows (with the topic id) before it sets it.
     */
    fun createListPresenter(): TopicDetailListPresenter {
        // When there are no arguments, trendTab is set to null.
        return TopicDetailListPresenter().apply { trendTab = arguments?.getParcelable("trend_tabs") }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        // getInt returns 0 when the key is absent, and 0 also selects the default layout.
        // newInstance always writes the key. Read before super, which builds the adapter.
        pageStyle = arguments?.getInt("page_style")
        super.onCreate(savedInstanceState)
        (mPresenter as TopicDetailListPresenter).setPageStyle(pageStyle)
    }

    /**
     * Builds the list adapter from the ten row handlers, the present group, the page style and the
     * log params. Reading each lazy handler here creates it.
     */
    override fun onStopCapture(): BindingAdapter {
        return TrendTopicAdapter(musicAudioImpl, musicVideoImpl, singleImageAudioImpl, singleImageVideoImpl,
                twoRowAudioImpl, twoRowVideoImpl, tweetImageImpl, tweetVideoImpl, tweetTextImpl,
                mTrendTweetVideoImpl, getPresentGroup(), false, pageStyle, getLogParams())
    }

    /**
     * A no-op override, so this page does nothing when the base asks it to show refreshing.
     */
    override fun showRefreshing() {
    }

    override fun createLayoutManager(): RecyclerView.LayoutManager {
        // For example, style 2 gives a two-column vertical staggered grid and style 3 gives a
        // three-column grid with full-width extra rows. Style 1, 0 or null uses the base class's
        // manager.
        return when (pageStyle) {
            2 -> {
                StaggeredGridLayoutManager(2, StaggeredGridLayoutManager.VERTICAL)
            }
            3 -> {
                createGridLayoutManager()
            }

            else -> {
                super.createLayoutManager()
            }
        }
    }

    override fun appendItems(models: List<Any>, isTop: Boolean) {
        // Styles 2 and 3 both pad the refresh container by 7dp on the left and right, with no top
        // or bottom padding. This runs on every append, before the base class receives the rows.
        if (pageStyle == 2) {
            swipeRefreshLayout?.setPadding(ResourceUtils.dpToPx(7), ResourceUtils.dpToPx(0),
                    ResourceUtils.dpToPx(7), 0)
        } else if (pageStyle == 3) {
            swipeRefreshLayout?.setPadding(ResourceUtils.dpToPx(7), ResourceUtils.dpToPx(0),
                    ResourceUtils.dpToPx(7), 0)
        }
        super.appendItems(models, isTop)
    }

    override fun getLayoutResId(): Int = R.layout.fragment_bgm_recording

    override fun onVisibleChanged(isVisibleToUser: Boolean) {
        super.onVisibleChanged(isVisibleToUser)
        // Foreground follows the page's visibility. The following count is cleared only when the
        // page is shown.
        UnReadNumManager.setForeground(isVisibleToUser)
        if (isVisibleToUser) {
            UnReadNumManager.getTotalUnread().clearFollowingCount()
        }
    }

    /**
     * The hash code prefix gives two instances on the same tab different page names. Any tab other
     * than the two topic tabs gets an empty name.
     */
    override fun getPageName(): String =
            if (tabName == "topic_popular") {
                hashCode().toString() + "topic_popular"
            } else if (tabName == "topic_latest") {
                hashCode().toString() + "topic_latest"
            } else
                ""

    /**
     * Besides returning the manager, this sets 3dp padding on all four sides of recyclerView, so
     * recyclerView must exist when it is called.
     */
    private fun createGridLayoutManager(): GridLayoutManager {
        recyclerView.setPadding(ResourceUtils.dpToPx(3), ResourceUtils.dpToPx(3),
                ResourceUtils.dpToPx(3), ResourceUtils.dpToPx(3))
        val layoutManager = GridLayoutManager(context, 3)
        // Loading, no-more, empty, spacer and popular-space rows span all three columns, and every
        // other row takes one cell. For example, [space, item, item, item, item, noMore] lays out
        // as a full row, a row of three, a row with one item, then a full row. The type is read
        // from adapter.items at each call, so the spans follow whatever the adapter holds.
        layoutManager.spanSizeLookup = object : GridLayoutManager.SpanSizeLookup() {
            override fun getSpanSize(position: Int): Int {
                return when {
                    adapter.items[position] is CommonHeaderComponent.LoadMoreItem -> 3
                    adapter.items[position] is CommonFooterComponent.NoMoreDataItem -> 3
                    adapter.items[position] is CommonEmptyComponent.Model -> 3
                    adapter.items[position] is CommonSpacerComponent.SpacerItem -> 3
                    adapter.items[position] is TrendPopularSpaceComponent.Model -> 3
                    else -> {
                        1
                    }
                }
            }
        }
        return layoutManager
    }

    override fun onDestroyView() {
        super.onDestroyView()
    }
}
