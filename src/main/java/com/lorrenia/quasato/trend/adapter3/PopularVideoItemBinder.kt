/*
 * Supplies the holder and binding for popular video items as a TrendTweetAdapter subclass.
 * newViewHolder inflates layout_trend_popular_video into a PopularVideoViewHolder.
 * onBindViewHolder casts the holder back to that type and hands off to bindHolder. bindHolder runs
 * the parent binding with the payloads and then tags the video container.
 */
package com.lorrenia.quasato.trend.adapter3

import android.view.LayoutInflater
import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import com.lorrenia.framework.view.AspectFrameLayout
import com.lorrenia.quasato.R
import com.lorrenia.quasato.trend.bean.TrendTweetVideoViewModel
import com.lorrenia.quasato.trend.holder.BaseTrendVideoViewHolder
import com.lorrenia.quasato.trend.holder.PopularVideoViewHolder

class PopularVideoItemBinder(
        listener: TrendTweetAdapter.TweetActionListener<TrendTweetVideoViewModel>,
        extraParams: MutableMap<String, Any?>
) : TrendTweetAdapter<BaseTrendVideoViewHolder, TrendTweetVideoViewModel>(listener, extraParams) {


    /**
     * The cast holds only for holders built by newViewHolder here; any other
     * BaseTrendVideoViewHolder throws ClassCastException.
     */
    override fun onBindViewHolder(holder: BaseTrendVideoViewHolder, item: TrendTweetVideoViewModel, payloads: MutableList<Any>) {
        bindHolder(holder as PopularVideoViewHolder, item as TrendTweetVideoViewModel, payloads)
    }

    override fun newViewHolder(group: ViewGroup): BaseTrendVideoViewHolder {
        return createHolder(group)
    }

    fun createHolder(parent: ViewGroup): PopularVideoViewHolder {
        val view = LayoutInflater.from(parent.context)
                .inflate(R.layout.layout_trend_popular_video, parent, false)
        return PopularVideoViewHolder(view)
    }

    /**
     * The parent binding runs first with the same payloads. Only after that is the container tag
     * set to the AspectFrameLayout Class object, so the tag holds that object after every bind.
     */
    fun bindHolder(viewHolder: PopularVideoViewHolder, model: TrendTweetVideoViewModel, list: MutableList<Any>) {
        super.onBindViewHolder(viewHolder, model, list)
        viewHolder.videoContainer.setTag(AspectFrameLayout::class.java)
    }

}
