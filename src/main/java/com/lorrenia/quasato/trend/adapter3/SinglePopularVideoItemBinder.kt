/*
 * Supplies the holder and binding for the single popular video layout as a TrendTweetAdapter
 * subclass. newViewHolder inflates layout_trend_popular_video_single into a
 * SinglePopularVideoViewHolder. onBindViewHolder casts the holder back before delegating.
 * bindHolder first runs the inherited binding with the payloads, then tags the container.
 */
package com.lorrenia.quasato.trend.adapter3

import android.view.LayoutInflater
import android.view.ViewGroup
import com.lorrenia.framework.view.AspectFrameLayout
import com.lorrenia.quasato.R
import com.lorrenia.quasato.trend.bean.TrendTweetVideoViewModel
import com.lorrenia.quasato.trend.holder.BaseTrendVideoViewHolder
import com.lorrenia.quasato.trend.holder.SinglePopularVideoViewHolder

class SinglePopularVideoItemBinder(
        listener: TrendTweetAdapter.TweetActionListener<TrendTweetVideoViewModel>,
        extraParams: Map<String, Any?>
) : TrendTweetAdapter<BaseTrendVideoViewHolder, TrendTweetVideoViewModel>(listener, extraParams) {


    /**
     * Binding requires a holder made by newViewHolder here, or the cast throws ClassCastException.
     */
    override fun onBindViewHolder(holder: BaseTrendVideoViewHolder, item: TrendTweetVideoViewModel, payloads: MutableList<Any>) {
        bindHolder(holder as SinglePopularVideoViewHolder, item as TrendTweetVideoViewModel, payloads)
    }

    override fun newViewHolder(group: ViewGroup): BaseTrendVideoViewHolder {
        return createHolder(group)
    }

    fun createHolder(parent: ViewGroup): SinglePopularVideoViewHolder {
        val view = LayoutInflater.from(parent.context)
                .inflate(R.layout.layout_trend_popular_video_single, parent, false)
        return SinglePopularVideoViewHolder(view)
    }

    /**
     * After the parent binding completes, the container tag is reset on every bind to the
     * AspectFrameLayout Class object.
     */
    fun bindHolder(viewHolder: SinglePopularVideoViewHolder, model: TrendTweetVideoViewModel, list: MutableList<Any>) {
        super.onBindViewHolder(viewHolder, model, list)
        viewHolder.videoContainer.setTag(AspectFrameLayout::class.java)
    }

}
