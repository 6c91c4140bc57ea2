package com.lorrenia.quasato.contentclassify.topic.detail

import android.os.Bundle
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
import com.lorrenia.quasato.trend.tweetaction.TweetVideoHandler
import com.lorrenia.quasato.trend.subpage.TrendTabBaseFragment
import com.lorrenia.quasato.trend.tabchannel.TabCategory
import com.lorrenia.quasato.view.presenter.BindingAdapter

class TopicDetailFragment : TrendTabBaseFragment() {

    companion object {
        fun newInstance(trendTab: TabCategory?, pageStyle: Int?): TopicDetailFragment {
            val fragment = TopicDetailFragment()
            val bundle = Bundle()
            bundle.putParcelable("trend_tabs", trendTab)
            // A null style is stored as 1, which falls through to the base layout manager.
            bundle.putInt("page_style", pageStyle ?: 1)
            fragment.arguments = bundle
            return fragment
        }
    }

    private var pageStyle: Int? = 1
    // 帖子视频
    private val mTrendTweetVideoImpl by lazy { TweetVideoHandler(presenter.listener, presenter.source, presenter.topicId, QuasaToApplication.getApplicationComponent().httpClient, fragmentManager) }

    override fun createPresenter(): BasePresenter<*> {
        return createListPresenter()
    }

    fun createListPresenter(): TopicDetailListPresenter {
        return TopicDetailListPresenter()
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // getInt returns 0 when the key is absent, and 0 also selects the default layout.
        // newInstance always writes the key.
        pageStyle = arguments?.getInt("page_style")
        createListPresenter().setPageStyle(pageStyle)
    }

    override fun createAdapter(): BindingAdapter {
        return TrendTopicAdapter(onClickAvatarListener, onClickFollowListener, onClickLoveListener, onImageClickListener,
                onClickDeleteListener, ontipOffListener, matchCardClickListener, onClickTagListener, onSeeMoreListener,
                mTrendTweetVideoImpl, onClickCommentListener, false, pageStyle, adapterCallback)
    }

    override fun onLoadMore() {
        this.callback2.loadMore()
    }

    override fun showRefreshing() {
    }

    override fun createLayoutManager(): RecyclerView.LayoutManager {
        // Style 2 is a two-column staggered grid and style 3 is a three-column grid. Any other
        // value uses the base layout.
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
        // Both grid styles get 7dp side padding on the refresh container before the items are
        // handed on.
        if (pageStyle == 2) {
            swipeRefreshLayout.setPadding(ResourceUtils.dpToPx(7), ResourceUtils.dpToPx(0),
                    ResourceUtils.dpToPx(7), 0)
        } else if (pageStyle == 3) {
            swipeRefreshLayout.setPadding(ResourceUtils.dpToPx(7), ResourceUtils.dpToPx(0),
                    ResourceUtils.dpToPx(7), 0)
        }
        super.appendItems(models, isTop)
    }

    override fun getLayoutResId(): Int = R.layout.fragment_bgm_recording

    override fun onVisibilityChanged(isVisibleToUser: Boolean) {
        super.onVisibilityChanged(isVisibleToUser)
        // Foreground is set on every visibility change, whether hidden or shown. The following
        // count is cleared only when the page is shown.
        UnReadNumManager.setForeground(true)
        if (isVisibleToUser) {
            UnReadNumManager.getTotalUnread().clearFollowingCount()
        }
    }

    /**
     * The name joins this instance's hash with the tab name, so two instances of the same tab get
     * distinct names. Other tabs report an empty name.
     */
    override fun getPageName(): String =
            if (tabName == "topic_popular") {
                hashCode().toString() + "topic_popular"
            } else if (tabName == "topic_latest") {
                hashCode().toString() + "topic_latest"
            } else
                ""

    private fun createGridLayoutManager(): GridLayoutManager {
        // The three-column grid gets 3dp padding on every side of the list.
        recyclerView.setPadding(ResourceUtils.dpToPx(3), ResourceUtils.dpToPx(3),
                ResourceUtils.dpToPx(3), ResourceUtils.dpToPx(3))
        val layoutManager = GridLayoutManager(context, 3)
        // Loading, footer, empty, spacer and space rows span all 3 columns. Content items take one
        // cell each, so three fit per row.
        layoutManager.spanSizeLookup = object : GridLayoutManager.SpanSizeLookup() {
            override fun getSpanSize(position: Int): Int {
                return when {
                    adapter.items[position] is CommonHeaderComponent.LoadMoreItem -> 3
                    adapter.items[position] is CommonFooterComponent.NoMoreDataItem -> 3
                    adapter.items[position] is CommonEmptyComponent.EmptyItem -> 3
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

    override fun onSelectChanged(isSelected: Boolean) {
        super.onSelectChanged(isSelected)
        // Data is fetched only when the tab becomes selected and the callback says it still needs
        // loading.
        if (isSelected && callback2.isNeedLoad()) {
            callback2.load()
        }
    }

    override fun onDestroyView() {
        super.onDestroyView()
    }
}
