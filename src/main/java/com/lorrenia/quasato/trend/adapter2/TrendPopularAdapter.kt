/*
 * Builds the adapter for the popular trend feed. init turns extraParams into a map without null
 * values, hands it to the tweet and topic-entrance delegates, and then adds the common layout
 * components and a space row. onViewAttachedToWindow decides, for each attached row, whether it
 * spans every column of a StaggeredGridLayoutManager or takes one.
 */
package com.lorrenia.quasato.trend.adapter2

import androidx.recyclerview.widget.RecyclerView
import androidx.recyclerview.widget.StaggeredGridLayoutManager
import com.lorrenia.common.component.CommonEmptyComponent
import com.lorrenia.common.component.CommonFooterComponent
import com.lorrenia.common.component.CommonHeaderComponent
import com.lorrenia.common.component.CommonLoadingComponent
import com.lorrenia.common.component.TrendPopularSpaceComponent
import com.lorrenia.common.component.CommonSpacerComponent
import com.lorrenia.quasato.trend.adapter3.TrendTweetAdapter as BaseTrendTweetDelegate
import com.lorrenia.quasato.trend.adapter3.BaseTrendTweetMusicDelegate
import com.lorrenia.quasato.trend.adapter3.PopularMusicVideoBinder
import com.lorrenia.quasato.trend.adapter3.PopularVideoItemBinder
import com.lorrenia.quasato.trend.adapter3.TopicEntranceAdapter
import com.lorrenia.quasato.trend.adapter3.TrendDataCallback
import com.lorrenia.quasato.trend.adapter3.TrendPopularMusicVideoDelegate
import com.lorrenia.quasato.trend.adapter3.TrendPopularVideoDelegate
import com.lorrenia.quasato.trend.bean.TrendTweetImageViewModel
import com.lorrenia.quasato.trend.bean.TrendTweetMusicAudioViewModel
import com.lorrenia.quasato.trend.bean.TrendTweetMusicVideoViewModel
import com.lorrenia.quasato.trend.bean.TrendTweetVideoViewModel
import com.lorrenia.quasato.view.presenter.BindingAdapter

/**
 * 热门动态列表 adapter
 */
class TrendPopularAdapter(
    trendTweetMusicAudioInteractionImpl: BaseTrendTweetMusicDelegate.ItemActionListener<TrendTweetMusicAudioViewModel>,
    trendTweetMusicVideoInteractionImpl: BaseTrendTweetMusicDelegate.ItemActionListener<TrendTweetMusicVideoViewModel>,
    trendTweetVideoInteractionImpl: BaseTrendTweetDelegate.TweetActionListener<TrendTweetVideoViewModel>,
    trendTweetImageInteractionImpl: BaseTrendTweetDelegate.TweetActionListener<TrendTweetImageViewModel>,
    trendPopularPublishInteractionImpl: TrendDataCallback,
    extra: Any? = null,
    extraParams: Map<String, Any?>? = null
) : BindingAdapter(extra) {

    /**
     * Example: extraParams {k1=1, k2=null} yields params {k1=1}. A null extraParams yields an
     * empty map, so the delegates never receive null here.
     */
    init {
        // The delegates take the params without their null values.
        val params = HashMap<String, Any>().apply { extraParams?.forEach { (k, v) -> if (v != null) put(k, v) } }

        // This delegate and the MV, TrendPopularVideoDelegate and topic-entrance delegates all
        // receive the same params instance.
        a(TrendPopularMusicVideoDelegate(trendTweetMusicAudioInteractionImpl, params))
        a(PopularMusicVideoBinder(trendTweetMusicVideoInteractionImpl, params))
        // PopularVideoItemBinder alone gets a fresh HashMap<String, Any?> copied from params, so
        // it is not tied to the shared instance.
        a(PopularVideoItemBinder(trendTweetVideoInteractionImpl, HashMap<String, Any?>(params)))
        a(TrendPopularVideoDelegate(trendTweetImageInteractionImpl, params))
        a(TopicEntranceAdapter(trendPopularPublishInteractionImpl, params))

        // 布局
        a(CommonHeaderComponent())
        a(CommonFooterComponent())
        a(CommonSpacerComponent())
        a(CommonEmptyComponent())
        a(CommonLoadingComponent())
        // the gap that the popular page puts above its feed
        a(TrendPopularSpaceComponent())
    }


    // 通用组件在瀑布流中占满整行
    override fun onViewAttachedToWindow(holder: RecyclerView.ViewHolder) {
        // super runs first. After that, only StaggeredGridLayoutManager params are touched; under
        // any other layout manager the row is left as it is.
        super.onViewAttachedToWindow(holder)
        val lp = holder.itemView.layoutParams
        if (lp != null && lp is StaggeredGridLayoutManager.LayoutParams) {
            // The flag is set on every attach: true for the five common holders and false
            // otherwise, so a recycled view never keeps an old span. TrendPopularSpaceComponent
            // rows and tweet rows take a single column.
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
