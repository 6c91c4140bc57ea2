/*
 * Supplies the music-audio variant of TrendTweetMusicAdapter, passing listener, exposure params
 * and withUserId to the base class and only choosing the card holder.
 */
package com.lorrenia.quasato.trend.adapter3

import android.view.LayoutInflater
import android.view.ViewGroup
import com.lorrenia.quasato.R
import com.lorrenia.quasato.trend.bean.TrendTweetMusicAudioViewModel
import com.lorrenia.quasato.trend.holder.TrendTweetMusicHolder2

class TrendMusicAudioBinder(
    listener: TrendTweetMusicAdapter.TrendTweetMusicListener<TrendTweetMusicAudioViewModel>?,
    exposureParams: Map<String, Any>?,
    withUserId: Boolean?
) : TrendTweetMusicAdapter<TrendTweetMusicHolder2, TrendTweetMusicAudioViewModel>(listener, exposureParams, withUserId) {
    /**
     * Shares the single-image card layout and holder type with the music-video binder;
     * attachToRoot is false.
     */
    override fun newHolder(parent: ViewGroup): TrendTweetMusicHolder2 =
        TrendTweetMusicHolder2(LayoutInflater.from(parent.context).inflate(R.layout.item_trend_topic_single_image_card, parent, false))
}
