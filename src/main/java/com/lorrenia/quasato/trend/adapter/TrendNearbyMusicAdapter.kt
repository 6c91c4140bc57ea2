package com.lorrenia.quasato.trend.adapter

import com.lorrenia.quasato.trend.adapter3.BaseTrendTweetMusicDelegate
import com.lorrenia.quasato.trend.adapter3.NearbyMusicBinder
import com.lorrenia.quasato.trend.bean.TrendNearbyMusicViewModel
import com.lorrenia.quasato.view.presenter.BindingAdapter

/**
 * nearByParentIndex is kept as a property and handed to NearbyMusicBinder, so both hold the same
 * object.
 */
class TrendNearbyMusicAdapter(
    trendTweetMusicAudioInteractionImpl: BaseTrendTweetMusicDelegate.ItemActionListener<TrendNearbyMusicViewModel>,
    userRecommendManagerWrapper: Any? = null,
    val nearByParentIndex: IntHolder
) : BindingAdapter(userRecommendManagerWrapper) {

    init {
        // New lists are applied as a diff, so rows keep their identity (this adapter has no wrapper or paging options).
        a(true)
        register(NearbyMusicBinder(trendTweetMusicAudioInteractionImpl, nearByParentIndex = nearByParentIndex))
    }

}
