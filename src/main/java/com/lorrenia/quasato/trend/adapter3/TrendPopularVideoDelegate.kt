/*
 * Supplies popular-video feed items by extending TrendTweetAdapter and overriding only holder
 * creation; binding comes entirely from the base class.
 */
package com.lorrenia.quasato.trend.adapter3

import android.view.LayoutInflater
import android.view.ViewGroup
import com.lorrenia.quasato.R
import com.lorrenia.quasato.trend.bean.TrendTweetImageViewModel
import com.lorrenia.quasato.trend.holder.BaseTrendVideoViewHolder
import com.lorrenia.quasato.trend.holder.TrendRecommendEmptyHolder

class TrendPopularVideoDelegate(listener: TrendTweetAdapter.TweetActionListener<TrendTweetImageViewModel>, params: MutableMap<String, Any>) : TrendTweetAdapter<BaseTrendVideoViewHolder, TrendTweetImageViewModel>(listener, params) {
    override fun newViewHolder(parent: ViewGroup): BaseTrendVideoViewHolder {
        return createHolder(parent)
    }

    /**
     * Inflates layout_trend_popular_video without attaching it to the parent, and returns a
     * TrendRecommendEmptyHolder that newViewHolder hands out as a BaseTrendVideoViewHolder.
     */
    fun createHolder(parent: ViewGroup): TrendRecommendEmptyHolder {
        return TrendRecommendEmptyHolder(LayoutInflater.from(parent.context).inflate(R.layout.layout_trend_popular_video, parent, false))
    }


}
