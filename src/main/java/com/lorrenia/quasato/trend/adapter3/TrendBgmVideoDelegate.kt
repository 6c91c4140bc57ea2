/*
 * Delegate for the background-music video row: it inflates its own single-video layout, relies on
 * TrendTweetAdapter for binding and adds one tag after the inherited binding.
 */
package com.lorrenia.quasato.trend.adapter3

import android.view.LayoutInflater
import android.view.ViewGroup
import com.lorrenia.framework.view.AspectFrameLayout
import com.lorrenia.quasato.R
import com.lorrenia.quasato.trend.bean.TrendTweetVideoViewModel
import com.lorrenia.quasato.trend.holder.TrendVideoViewHolder

class TrendBgmVideoDelegate(private val sourceName: String?, listener: TrendTweetAdapter.TweetActionListener<TrendTweetVideoViewModel>?, extraParams: Map<String, Any>?) : TrendTweetAdapter<TrendVideoViewHolder, TrendTweetVideoViewModel>(listener, extraParams) {

    /**
     * Passing parent with attachToRoot false gives the view the parent's layout params without
     * adding it to the parent.
     */
    override fun newViewHolder(parent: ViewGroup): TrendVideoViewHolder {
        return inflateVideoHolder(parent)
    }

    fun inflateVideoHolder(parent: ViewGroup): TrendVideoViewHolder {
        val view = LayoutInflater.from(parent.context).inflate(R.layout.layout_trend_bgm_video_single, parent, false)
        return TrendVideoViewHolder(view)
    }

    override fun onBindViewHolder(vh: TrendVideoViewHolder, model: TrendTweetVideoViewModel, payloads: MutableList<Any>) {
        bindVideo(vh, model, payloads)
    }

    fun bindVideo(vh: TrendVideoViewHolder, model: TrendTweetVideoViewModel, payloads: MutableList<Any>) {
        // The class object is set as the cover layout's tag after the inherited binding, so it
        // replaces any tag that binding put there.
        super.onBindViewHolder(vh, model, payloads)
        vh.coverInnerLayout.tag = AspectFrameLayout::class.java
    }

}
