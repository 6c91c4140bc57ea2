/*
 * Builds the adapter for a topic's tweet list. The image and text tweet delegates and the common
 * rows are always present, while layoutId picks which audio, MV and video delegates are added.
 * extraParams is reduced to a map without null values before any delegate sees it. Every tweet
 * delegate gets the fixed layout id "topic" instead of the layoutId argument, and
 * onViewAttachedToWindow makes the common rows span the full width of a staggered grid.
 */
package com.lorrenia.quasato.trend.adapter2

import androidx.recyclerview.widget.RecyclerView
import androidx.recyclerview.widget.StaggeredGridLayoutManager
import com.lorrenia.common.component.CommonEmptyComponent
import com.lorrenia.common.component.CommonFooterComponent
import com.lorrenia.common.component.CommonHeaderComponent
import com.lorrenia.common.component.CommonLoadingComponent
import com.lorrenia.common.component.CommonSpacerComponent
import com.lorrenia.quasato.search.adapter2.SearchFooterDelegate
import com.lorrenia.quasato.trend.adapter3.BaseTrendTweetMusicDelegate
import com.lorrenia.quasato.trend.adapter3.PopularMusicVideoBinder
import com.lorrenia.quasato.trend.adapter3.PopularVideoItemBinder
import com.lorrenia.quasato.trend.adapter3.NoContentBinder
import com.lorrenia.quasato.trend.adapter3.SinglePopularVideoItemBinder
import com.lorrenia.quasato.trend.adapter3.SplitLineItemBinder
import com.lorrenia.quasato.trend.adapter3.TopCardPaddingItemBinder
import com.lorrenia.quasato.trend.adapter3.TrendTweetImageAdapter
import com.lorrenia.quasato.trend.adapter3.TrendTweetMusicAdapter
import com.lorrenia.quasato.trend.adapter3.TrendTweetMusicAdapter2
import com.lorrenia.quasato.trend.adapter3.TrendTweetMusicAudioAdapter
import com.lorrenia.quasato.trend.adapter3.TrendTweetMusicVideoBinder
import com.lorrenia.quasato.trend.adapter3.TrendTweetTextAdapter
import com.lorrenia.quasato.trend.adapter3.TweetVideoAdapter
import com.lorrenia.quasato.trend.adapter3.TrendPopularMusicVideoDelegate
import com.lorrenia.quasato.trend.adapter3.TrendMusicAudioBinder
import com.lorrenia.quasato.trend.adapter3.TrendMusicVideoBinder
import com.lorrenia.quasato.trend.bean.TrendTweetMusicAudioViewModel
import com.lorrenia.quasato.trend.bean.TrendTweetMusicVideoViewModel
import com.lorrenia.quasato.trend.tweetaction.TweetVideoHandler
import com.lorrenia.quasato.view.presenter.BindingAdapter

/**
 * The music listeners come in three pairs, one per layout: the TrendItemListener pair for layoutId
 * 1 or any other value, the TwoRow pair for 2, and the pair whose names start with
 * trendTopicSingleImag for 3. Only the chosen pair reaches a delegate.
 */
class TrendTopicAdapter(
    trendTweetMusicAudioInteractionImpl: TrendTweetMusicAdapter2.TrendItemListener<TrendTweetMusicAudioViewModel>,
    trendTweetMusicVideoInteractionImpl: TrendTweetMusicAdapter2.TrendItemListener<TrendTweetMusicVideoViewModel>,
    trendTopicSingleImageAudioInteractionImpl: TrendTweetMusicAdapter.TrendTweetMusicListener<TrendTweetMusicAudioViewModel>,
    trendTopicSingleImagVideoInteractionImpl: TrendTweetMusicAdapter.TrendTweetMusicListener<TrendTweetMusicVideoViewModel>,
    trendTopicTwoRowAudioInteractionImpl: BaseTrendTweetMusicDelegate.ItemActionListener<TrendTweetMusicAudioViewModel>,
    trendTopicTwoRowVideoInteractionImpl: BaseTrendTweetMusicDelegate.ItemActionListener<TrendTweetMusicVideoViewModel>,
    trendTweetImageInteractionImpl: TrendTweetImageAdapter.TrendTweetImageListener,
    trendTweetVideoInteractionImpl: TweetVideoAdapter.OnTweetVideoActionListener,
    trendTweetTextInteractionImpl: TrendTweetTextAdapter.TweetActionListener,
    trendPopularVideoInteractionImpl: TweetVideoHandler,
    extra: Any?,
    showControls: Boolean,
    layoutId: Int?,
    extraParams: Map<String, Any?>?
) : BindingAdapter(extra) {
    /**
     * Paging is the list fragment's (its load-more callback); the adapter only registers the
     * delegates.
     */
    init {
        // The delegates take the params without their null values.
        val params = HashMap<String, Any>().apply { extraParams?.forEach { (k, v) -> if (v != null) put(k, v) } }

        // 通用
        a(SplitLineItemBinder())
        // NoContentBinder, SearchFooterDelegate and TopCardPaddingItemBinder, like the split line
        // above, take no arguments and are added for every layoutId.
        a(NoContentBinder())
        a(SearchFooterDelegate())
        a(TopCardPaddingItemBinder())

        // 图片
        a(
            TrendTweetImageAdapter(
                trendTweetImageInteractionImpl,
                showControls,
                "topic",
                params
            )
        )
        // 文字
        a(
            TrendTweetTextAdapter(
                trendTweetTextInteractionImpl,
                showControls,
                "topic",
                params
            )
        )
        // Example: layoutId = 2 takes the second branch, while layoutId = null or 7 falls to else.
        when (layoutId) {
            // Adds the same delegates, listeners and arguments as the else branch, so 1 and any
            // unlisted value build identical adapters.
            1 -> {
                a(
                    TrendTweetMusicAudioAdapter(
                        trendTweetMusicAudioInteractionImpl,
                        showControls,
                        "topic",
                        params
                    )
                )
                a(
                    TrendTweetMusicVideoBinder(
                        trendTweetMusicVideoInteractionImpl,
                        showControls,
                        "topic",
                        params
                    )
                )
                // Uses trendTweetVideoInteractionImpl; trendPopularVideoInteractionImpl is used
                // only by branches 2 and 3.
                a(
                    TweetVideoAdapter(
                        trendTweetVideoInteractionImpl,
                        showControls,
                        "topic",
                        params
                    )
                )
            }
            // These delegates take params alone, with no showControls and no "topic" layout id.
            2 -> {
                a(
                    TrendPopularMusicVideoDelegate(trendTopicTwoRowAudioInteractionImpl, params)
                )
                a(
                    PopularMusicVideoBinder(trendTopicTwoRowVideoInteractionImpl, params)
                )
                // Gets its own HashMap<String, Any?> copy of params, as in TrendPopularAdapter,
                // while the other two delegates here share the params instance.
                a(
                    PopularVideoItemBinder(
                        trendPopularVideoInteractionImpl,
                        HashMap<String, Any?>(params)
                    )
                )
            }
            // The music binders get false as a third argument, and the video binder in this branch
            // receives params itself rather than a copy.
            3 -> {
                a(
                    TrendMusicAudioBinder(
                        trendTopicSingleImageAudioInteractionImpl,
                        params,
                        false
                    )
                )
                a(
                    TrendMusicVideoBinder(
                        trendTopicSingleImagVideoInteractionImpl,
                        params,
                        false
                    )
                )
                a(
                    SinglePopularVideoItemBinder(
                        trendPopularVideoInteractionImpl,
                        params
                    )
                )
            }
            else -> {
                a(
                    TrendTweetMusicAudioAdapter(
                        trendTweetMusicAudioInteractionImpl,
                        showControls,
                        "topic",
                        params
                    )
                )
                a(
                    TrendTweetMusicVideoBinder(
                        trendTweetMusicVideoInteractionImpl,
                        showControls,
                        "topic",
                        params
                    )
                )
                a(
                    TweetVideoAdapter(
                        trendTweetVideoInteractionImpl,
                        showControls,
                        "topic",
                        params
                    )
                )
            }
        }
        // The common rows come after the branch, so every layoutId ends with the same five
        // components, loading included.
        a(CommonHeaderComponent())
        a(CommonFooterComponent())
        a(CommonSpacerComponent())
        a(CommonEmptyComponent())
        a(CommonLoadingComponent())
    }

    // 通用组件在瀑布流中占满整行
    override fun onViewAttachedToWindow(holder: RecyclerView.ViewHolder) {
        // Same span rule as TrendPopularAdapter. On every attach under StaggeredGridLayoutManager
        // params, the five common holders get true; every tweet row gets false and so takes one
        // column.
        super.onViewAttachedToWindow(holder)
        val lp = holder.itemView.layoutParams
        if (lp != null && lp is StaggeredGridLayoutManager.LayoutParams) {
            lp.setFullSpan(
                holder is CommonHeaderComponent.CommonHeaderViewHolder
                        || holder is CommonFooterComponent.CommonFooterViewHolder
                        || holder is CommonEmptyComponent.CommonEmptyViewHolder
                        || holder is CommonSpacerComponent.CommonSpacerViewHolder
                        || holder is CommonLoadingComponent.CommonLoadingViewHolder
            )
        }
    }
}
