/*
 * Builds the adapter for the home trend feed by handing one delegate per row kind to
 * registerDelegateAdapter inside init. Each listener given to the constructor goes to exactly one
 * delegate. showControls, layoutId and extraParams go only to the five tweet delegates (image,
 * video, audio, MV, text). The load-more and preload flags are set before any delegate is handed
 * over.
 */
package com.lorrenia.quasato.trend.adapter2

import com.lorrenia.common.component.CommonEmptyComponent
import com.lorrenia.common.component.CommonFooterComponent
import com.lorrenia.common.component.CommonHeaderComponent
import com.lorrenia.common.component.CommonSpacerComponent
import com.lorrenia.quasato.discover.delegate.PictureChartDelegate
import com.lorrenia.quasato.discover.delegate.UserChartDelegate
import com.lorrenia.quasato.discover.delegate.WorkChartDelegate
import com.lorrenia.quasato.magicad.PlayDetailAdItemProvider
import com.lorrenia.quasato.search.adapter2.SearchFooterDelegate
import com.lorrenia.quasato.trend.adapter3.MomentsHeaderCountItemBinder
import com.lorrenia.quasato.trend.adapter3.NoContentBinder
import com.lorrenia.quasato.trend.adapter3.RecordingPublishBarItemBinder
import com.lorrenia.quasato.trend.adapter3.SplitLineItemBinder
import com.lorrenia.quasato.trend.adapter3.TopCardPaddingItemBinder
import com.lorrenia.quasato.trend.adapter3.TrendClickSplitLineDelegate
import com.lorrenia.quasato.trend.adapter3.TrendConnectAdapter
import com.lorrenia.quasato.trend.adapter3.TrendGuideAdapter
import com.lorrenia.quasato.trend.adapter3.TrendHotTopicDelegate
import com.lorrenia.quasato.trend.adapter3.TrendItemsCountAdapter
import com.lorrenia.quasato.trend.adapter3.TrendLiveRecommendAdapter
import com.lorrenia.quasato.trend.adapter3.TrendPYMKVerticalDelegate
import com.lorrenia.quasato.trend.adapter3.TrendRecommendDelegate
import com.lorrenia.quasato.trend.adapter3.TrendTweetImageAdapter
import com.lorrenia.quasato.trend.adapter3.TrendTweetMusicAdapter2
import com.lorrenia.quasato.trend.adapter3.TrendTweetMusicAudioAdapter
import com.lorrenia.quasato.trend.adapter3.TrendTweetMusicVideoBinder
import com.lorrenia.quasato.trend.adapter3.TrendTweetPublishBarBinder
import com.lorrenia.quasato.trend.adapter3.TrendTweetTextAdapter
import com.lorrenia.quasato.trend.adapter3.TweetVideoAdapter
import com.lorrenia.quasato.trend.banner.BannerDelegate
import com.lorrenia.quasato.trend.label.KtvLabelDelegate
import com.lorrenia.quasato.trend.label.LiveLabelDelegate
import com.lorrenia.quasato.trend.bean.TrendTweetMusicAudioViewModel
import com.lorrenia.quasato.trend.bean.TrendTweetMusicVideoViewModel
import com.lorrenia.quasato.view.presenter.BindingAdapter

/**
 * None of the parameters is a val, so they can be reached only while init runs, and the adapter
 * keeps no field of its own. extra goes straight to the BindingAdapter constructor.
 */
class TrendHomeAdapter(
    bannerListener: BannerDelegate.BannerListener?,
    trendTopTipInteraction: TrendClickSplitLineDelegate.ClickSplitLineListener,
    trendGuideInteraction: TrendGuideAdapter.GuideCardListener,
    trendLiveRecommendInteraction: TrendLiveRecommendAdapter.LiveRecommendListener,
    trendTweetMusicAudioInteractionImpl: TrendTweetMusicAdapter2.TrendItemListener<TrendTweetMusicAudioViewModel>,
    trendTweetMusicVideoInteractionImpl: TrendTweetMusicAdapter2.TrendItemListener<TrendTweetMusicVideoViewModel>,
    trendTweetImageInteractionImpl: TrendTweetImageAdapter.TrendTweetImageListener,
    trendTweetVideoInteractionImpl: TweetVideoAdapter.OnTweetVideoActionListener,
    trendTweetTextInteractionImpl: TrendTweetTextAdapter.TweetActionListener,
    trendPYMKInteraction: TrendRecommendDelegate.TrendRecommendListener,
    trendPYMKVerticalInteraction: TrendPYMKVerticalDelegate.TrendPYMKVerticalListener,
    trendTopicInteractionImpl: TrendHotTopicDelegate.TrendHotTopicListener,
    publishBarInteraction: TrendTweetPublishBarBinder.PublishBarListener?,
    publishBarCallback: RecordingPublishBarItemBinder.PublishBarCallback?,
    extra: Any?,
    showControls: Boolean,
    layoutId: String?,
    extraParams: Map<String, Any?>?
) : BindingAdapter(extra) {

    /**
     * Runs after the BindingAdapter constructor, so the flags below overwrite whatever that
     * constructor set.
     */
    init {
        autoLoadMore = true
        loadMoreEnabled = true
        // Load-more is switched on and made automatic, and preload is off. Only this adapter sets
        // these flags; the popular, topic and tweet adapters leave them as BindingAdapter sets
        // them.
        preloadEnabled = false

        registerDelegateAdapter(SplitLineItemBinder())
        // bannerListener may be null and is passed on unchanged; the same holds for the two
        // publish-bar listeners at the end.
        registerDelegateAdapter(BannerDelegate(bannerListener))
        registerDelegateAdapter(
            TrendGuideAdapter(
                trendGuideInteraction
            )
        )
        registerDelegateAdapter(
            TrendLiveRecommendAdapter(
                trendLiveRecommendInteraction
            )
        )
        // The PYMK listener goes to TrendRecommendDelegate, while the vertical listener goes to
        // its own TrendPYMKVerticalDelegate.
        registerDelegateAdapter(
            TrendRecommendDelegate(
                trendPYMKInteraction
            )
        )
        registerDelegateAdapter(
            TrendPYMKVerticalDelegate(
                trendPYMKVerticalInteraction
            )
        )

        // chart
        registerDelegateAdapter(PictureChartDelegate())
        registerDelegateAdapter(WorkChartDelegate())
        registerDelegateAdapter(UserChartDelegate())

        //label
        registerDelegateAdapter(LiveLabelDelegate())
        registerDelegateAdapter(KtvLabelDelegate())

        // 通用
        registerDelegateAdapter(NoContentBinder())
        registerDelegateAdapter(SearchFooterDelegate())

        // TrendConnectAdapter, like the chart, label and common components, gets nothing from this
        // constructor.
        registerDelegateAdapter(TrendConnectAdapter())

        // 图片
        registerDelegateAdapter(
            TrendTweetImageAdapter(
                trendTweetImageInteractionImpl,
                showControls,
                layoutId,
                extraParams
            )
        )
        // 视频
        registerDelegateAdapter(
            TweetVideoAdapter(
                trendTweetVideoInteractionImpl,
                showControls,
                layoutId,
                extraParams
            )
        )
        // 音频
        registerDelegateAdapter(
            TrendTweetMusicAudioAdapter(
                trendTweetMusicAudioInteractionImpl,
                showControls,
                layoutId,
                extraParams
            )
        )
        // MV
        registerDelegateAdapter(
            TrendTweetMusicVideoBinder(
                trendTweetMusicVideoInteractionImpl,
                showControls,
                layoutId,
                extraParams
            )
        )
        // 文字
        registerDelegateAdapter(
            TrendTweetTextAdapter(
                trendTweetTextInteractionImpl,
                showControls,
                layoutId,
                extraParams
            )
        )
        // extraParams reaches the five tweet delegates above exactly as given, with a null map or
        // null values left in. TrendPopularAdapter and TrendTopicAdapter pass a filtered map
        // instead.
        registerDelegateAdapter(TopCardPaddingItemBinder())

        // tp
        registerDelegateAdapter(
            TrendHotTopicDelegate(
                trendTopicInteractionImpl
            )
        )
        registerDelegateAdapter(TrendItemsCountAdapter())
        // trendTopTipInteraction is used only here.
        registerDelegateAdapter(TrendClickSplitLineDelegate(trendTopTipInteraction))

        registerDelegateAdapter(PlayDetailAdItemProvider())

        // The same four Common* components appear in every adapter of this package. Unlike the
        // popular and topic adapters, this one adds no CommonLoadingComponent and no full-span
        // handling.
        registerDelegateAdapter(CommonHeaderComponent())
        registerDelegateAdapter(CommonFooterComponent())
        registerDelegateAdapter(CommonSpacerComponent())
        registerDelegateAdapter(CommonEmptyComponent())
        registerDelegateAdapter(TrendTweetPublishBarBinder(publishBarInteraction))
        registerDelegateAdapter(MomentsHeaderCountItemBinder())
        registerDelegateAdapter(
            RecordingPublishBarItemBinder(publishBarCallback)
        )
    }
}
