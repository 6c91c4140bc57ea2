/*
 * Staggered-grid adapter for a mixed list of trend items. It registers delegates for music audio,
 * music video, video, popular, publish entrance, fpl and location guide items, plus the common
 * header, footer, spacer and empty rows. Each delegate receives its interaction listener and the
 * log params. data goes to BindingAdapter. On attach, it decides for each holder whether the cell
 * spans every column of the grid.
 */
package com.lorrenia.quasato.sing.labels

import androidx.recyclerview.widget.RecyclerView
import androidx.recyclerview.widget.StaggeredGridLayoutManager
import com.lorrenia.common.component.CommonEmptyComponent
import com.lorrenia.common.component.CommonFooterComponent
import com.lorrenia.common.component.CommonHeaderComponent
import com.lorrenia.common.component.CommonLoadingComponent
import com.lorrenia.common.component.CommonSpacerComponent
import com.lorrenia.quasato.sing.adapter.SubpageFplAdapter
import com.lorrenia.quasato.sing.adapter.SubpageLocationGuideAdapter
import com.lorrenia.quasato.sing.adapter.SubpageMusicAudioAdapter
import com.lorrenia.quasato.sing.adapter.SubpageMusicVideoAdapter
import com.lorrenia.quasato.sing.adapter.SubpagePublishEntranceAdapter
import com.lorrenia.quasato.sing.adapter.SubpageVideoAdapter
import com.lorrenia.quasato.trend.adapter3.BaseTrendTweetMusicDelegate
import com.lorrenia.quasato.trend.adapter3.LocationGuideBinder
import com.lorrenia.quasato.trend.adapter3.TrendDataCallback
import com.lorrenia.quasato.trend.adapter3.TrendPopularVideoDelegate
import com.lorrenia.quasato.trend.bean.TrendTweetImageViewModel
import com.lorrenia.quasato.trend.bean.TrendTweetMusicAudioViewModel
import com.lorrenia.quasato.trend.bean.TrendTweetMusicVideoViewModel
import com.lorrenia.quasato.trend.bean.TrendTweetVideoViewModel
import com.lorrenia.quasato.view.presenter.BindingAdapter

/**
 * extraLogParams may be null and reaches the delegates below in different forms; each of the seven
 * listeners is passed to exactly one delegate.
 */
class TrendTweetAdapter(
    trendTweetMusicAudioInteractionImpl: BaseTrendTweetMusicDelegate.ItemActionListener<TrendTweetMusicAudioViewModel>,
    trendTweetMusicVideoInteractionImpl: BaseTrendTweetMusicDelegate.ItemActionListener<TrendTweetMusicVideoViewModel>,
    trendTweetVideoInteractionImpl: com.lorrenia.quasato.trend.adapter3.TrendTweetAdapter.TweetActionListener<TrendTweetVideoViewModel>,
    trendTweetImageInteractionImpl: com.lorrenia.quasato.trend.adapter3.TrendTweetAdapter.TweetActionListener<TrendTweetImageViewModel>,
    trendPopularPublishInteractionImpl: TrendDataCallback,
    trendNearbyGuideClickListener: LocationGuideBinder.LocationGuideListener,
    singSubpageFplInteraction: SubpageFplAdapter.SubpageFplInteraction,
    data: Any? = null,
    extraLogParams: Map<String, Any>? = null
) : BindingAdapter(data) {

    init {
        // lego's switches: new lists applied as a diff, with moves, and no item left out unknown
        a(true)
        b(true)
        c(false)
        // toMutableMap gives each music delegate its own copy, so any change one delegate makes to
        // its map does not reach the others or the caller.
        register(SubpageMusicAudioAdapter(trendTweetMusicAudioInteractionImpl, extraLogParams?.toMutableMap()))
        register(SubpageMusicVideoAdapter(trendTweetMusicVideoInteractionImpl, extraLogParams?.toMutableMap()))
        // The video delegate, the publish entrance and the fpl adapter all receive the caller's
        // map itself, and receive null when it is null.
        register(SubpageVideoAdapter(trendTweetVideoInteractionImpl, extraLogParams))
        // Unlike the other copies, this one falls back to an empty mutable map, so this delegate
        // never receives null.
        register(TrendPopularVideoDelegate(trendTweetImageInteractionImpl, extraLogParams?.toMutableMap() ?: mutableMapOf()))
        register(SubpagePublishEntranceAdapter(trendPopularPublishInteractionImpl, extraLogParams))
        register(SubpageFplAdapter(extraLogParams, singSubpageFplInteraction))
        register(CommonHeaderComponent())
        register(CommonFooterComponent())
        register(CommonSpacerComponent())
        register(CommonEmptyComponent())
        register(SubpageLocationGuideAdapter(trendNearbyGuideClickListener))
    }

    override fun onViewAttachedToWindow(holder: RecyclerView.ViewHolder) {
        // This runs after super's attach handling. The cast yields null outside a
        // StaggeredGridLayoutManager, which leaves the cell untouched. Every holder type not in
        // the list is set to false, so a recycled cell never keeps an earlier full span.
        super.onViewAttachedToWindow(holder)
        // Header, footer, empty, spacer, loading and location guide rows span all columns
        holder.itemView.run {
            (layoutParams as? StaggeredGridLayoutManager.LayoutParams)?.isFullSpan = holder is CommonHeaderComponent.CommonHeaderViewHolder
                    || holder is CommonFooterComponent.CommonFooterViewHolder
                    || holder is CommonEmptyComponent.CommonEmptyViewHolder
                    || holder is CommonSpacerComponent.CommonSpacerViewHolder
                    || holder is CommonLoadingComponent.CommonLoadingViewHolder
                    || holder is LocationGuideBinder.LocationGuideHolder
        }
    }

}
