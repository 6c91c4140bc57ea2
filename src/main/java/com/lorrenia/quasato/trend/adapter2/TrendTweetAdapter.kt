/*
 * Builds the adapter for a tweet feed that holds video, audio and MV tweets, a record-entrance
 * row, the common header, footer, spacer and empty rows, and two publish bars. Everything happens
 * in init; the constructor arguments are not kept as properties, and no span handling is added.
 */
package com.lorrenia.quasato.trend.adapter2

import com.lorrenia.common.component.CommonEmptyComponent
import com.lorrenia.common.component.CommonFooterComponent
import com.lorrenia.common.component.CommonHeaderComponent
import com.lorrenia.common.component.CommonSpacerComponent
import com.lorrenia.quasato.trend.adapter3.RecordingPublishBarItemBinder
import com.lorrenia.quasato.trend.adapter3.SocialTweetMusicVideoBinder
import com.lorrenia.quasato.trend.adapter3.TrendRecordEntranceItemBinder
import com.lorrenia.quasato.trend.adapter3.TrendTweetMusicAdapter3
import com.lorrenia.quasato.trend.adapter3.TrendTweetMusicAudioBinder
import com.lorrenia.quasato.trend.adapter3.TrendTweetPublishBarBinder
import com.lorrenia.quasato.trend.adapter3.TrendTweetVideoAdapter
import com.lorrenia.quasato.trend.bean.TrendTweetMusicAudioViewModel
import com.lorrenia.quasato.trend.bean.TrendTweetMusicVideoViewModel
import com.lorrenia.quasato.view.presenter.BindingAdapter

/**
 * showControls, layoutId and extraParams go unchanged to the three tweet delegates. extraParams is
 * not filtered, so null values and a null map reach them as given, unlike in TrendPopularAdapter
 * and TrendTopicAdapter.
 */
class TrendTweetAdapter(
    trendTweetMusicAudioInteractionImpl: TrendTweetMusicAdapter3.ItemActionListener<TrendTweetMusicAudioViewModel>,
    trendTweetMusicVideoInteractionImpl: TrendTweetMusicAdapter3.ItemActionListener<TrendTweetMusicVideoViewModel>,
    trendTweetVideoInteractionImpl: TrendTweetVideoAdapter.TweetVideoActionListener,
    publishBarInteraction: TrendTweetPublishBarBinder.PublishBarListener?,
    publishBarCallback: RecordingPublishBarItemBinder.PublishBarCallback?,
    extra: Any?,
    showControls: Boolean,
    layoutId: String?,
    extraParams: Map<String, Any?>?
) : BindingAdapter(extra) {

    /**
     * Registers the feed's row components; paging is the list's own (no load-more settings here).
     */
    init {

        // 视频
        a(
            TrendTweetVideoAdapter(
                trendTweetVideoInteractionImpl,
                showControls,
                layoutId,
                extraParams
            )
        )
        // 音频
        a(
            TrendTweetMusicAudioBinder(
                trendTweetMusicAudioInteractionImpl,
                showControls,
                layoutId,
                extraParams
            )
        )
        // MV
        a(
            SocialTweetMusicVideoBinder(
                trendTweetMusicVideoInteractionImpl,
                showControls,
                layoutId,
                extraParams
            )
        )
        // recordInvite
        a(TrendRecordEntranceItemBinder())
        a(CommonHeaderComponent())
        a(CommonFooterComponent())
        a(CommonSpacerComponent())
        a(CommonEmptyComponent())
        // publishBarInteraction and publishBarCallback may be null and are passed through as they
        // are; TrendHomeAdapter adds the same two binders.
        a(TrendTweetPublishBarBinder(publishBarInteraction))
        a(
            RecordingPublishBarItemBinder(publishBarCallback)
        )
    }
}
