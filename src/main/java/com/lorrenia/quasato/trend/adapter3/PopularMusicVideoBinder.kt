/*
 * Binds music-video trend items through BaseTrendTweetMusicDelegate, supplying its own row layout
 * and one extra step after the base binding. Holders come from inflating
 * item_trend_popular_music_video into a TrendTweetMusicHolder, which newViewHolder returns as a
 * TrendMusicViewHolder.
 */
package com.lorrenia.quasato.trend.adapter3

import android.view.LayoutInflater
import android.view.ViewGroup
import com.lorrenia.framework.view.AspectFrameLayout
import com.lorrenia.quasato.R
import com.lorrenia.quasato.trend.bean.TrendTweetMusicVideoViewModel
import com.lorrenia.quasato.trend.holder.TrendMusicViewHolder
import com.lorrenia.quasato.trend.holder.TrendTweetMusicHolder

class PopularMusicVideoBinder(
    listListener: BaseTrendTweetMusicDelegate.ItemActionListener<TrendTweetMusicVideoViewModel>?,
    extra: MutableMap<String, Any>?
) : BaseTrendTweetMusicDelegate<TrendMusicViewHolder, TrendTweetMusicVideoViewModel>(
    listListener,
    extra
) {

    override fun newViewHolder(group: ViewGroup): TrendMusicViewHolder {
        return inflateHolder(group) as TrendMusicViewHolder
    }

    override fun a(holder: TrendMusicViewHolder, item: TrendTweetMusicVideoViewModel) {
        // The base binding runs first, then the inner cover layout is tagged with the
        // AspectFrameLayout class object, replacing any tag set before.
        super.a(holder, item)
        holder.mLytCoverInner.tag = AspectFrameLayout::class.java
    }

    fun inflateHolder(parent: ViewGroup): TrendTweetMusicHolder {
        return TrendTweetMusicHolder(
            LayoutInflater.from(parent.context)
                .inflate(R.layout.item_trend_popular_music_video, parent, false)
        )
    }
}
