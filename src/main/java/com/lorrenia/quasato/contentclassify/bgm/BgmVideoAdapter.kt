/*
 * Registers the item binders for the BGM video list and turns on stable ids. Only the video
 * delegate gets the tab id, the action listener and the stash map. When a holder is attached
 * inside a staggered grid, the common header, footer, empty, spacer and loading rows are marked
 * full-span so they stretch across every column, while video cells keep a single column.
 */
package com.lorrenia.quasato.contentclassify.bgm

import androidx.recyclerview.widget.RecyclerView
import androidx.recyclerview.widget.StaggeredGridLayoutManager
import com.lorrenia.common.component.CommonEmptyComponent
import com.lorrenia.common.component.CommonFooterComponent
import com.lorrenia.common.component.CommonHeaderComponent
import com.lorrenia.common.component.CommonLoadingComponent
import com.lorrenia.common.component.CommonSpacerComponent
import com.lorrenia.quasato.trend.adapter3.NoContentBinder
import com.lorrenia.quasato.trend.adapter3.SplitLineItemBinder
import com.lorrenia.quasato.trend.adapter3.TopCardPaddingItemBinder
import com.lorrenia.quasato.trend.adapter3.TrendBgmVideoDelegate
import com.lorrenia.quasato.trend.adapter3.TrendTweetAdapter
import com.lorrenia.quasato.trend.bean.TrendTweetVideoViewModel
import com.lorrenia.quasato.view.presenter.BindingAdapter

class BgmVideoAdapter(
    trendTweetVideoInteractionImpl: TrendTweetAdapter.TweetActionListener<TrendTweetVideoViewModel>,
    fragment: Any?,
    stashMap: Map<String, Any>?,
    tabId: String?
) : BindingAdapter(fragment) {
    init {
        // Stable ids only hold if each item reports a fixed id, so RecyclerView can keep holders
        // matched to items when the list changes.
        setHasStableIds(true)
        a(SplitLineItemBinder())
        a(NoContentBinder())
        a(TopCardPaddingItemBinder())
        a(TrendBgmVideoDelegate(tabId, trendTweetVideoInteractionImpl, stashMap))
        a(CommonHeaderComponent())
        a(CommonFooterComponent())
        a(CommonSpacerComponent())
        a(CommonEmptyComponent())
        a(CommonLoadingComponent())
    }

    override fun onViewAttachedToWindow(holder: RecyclerView.ViewHolder) {
        super.onViewAttachedToWindow(holder)
        val layoutParams = holder.itemView.layoutParams
        // This runs only under StaggeredGridLayoutManager; under the GridLayoutManager built by
        // BgmVideoFragment, spans come from its SpanSizeLookup instead.
        if (layoutParams is StaggeredGridLayoutManager.LayoutParams) {
            // The flag is assigned, not only set to true, so a recycled full-span holder that is
            // reused for a video cell goes back to one column.
            layoutParams.isFullSpan = holder is CommonHeaderComponent.CommonHeaderViewHolder
                    || holder is CommonFooterComponent.CommonFooterViewHolder
                    || holder is CommonEmptyComponent.CommonEmptyViewHolder
                    || holder is CommonSpacerComponent.CommonSpacerViewHolder
                    || holder is CommonLoadingComponent.CommonLoadingViewHolder
        }
    }
}
