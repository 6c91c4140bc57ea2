/*
 * Supplies the view holder for a music-video tweet under TrendTweetMusicAdapter2. newViewHolder
 * delegates to createVideoHolder, which inflates item_trend_tweet_music_video and wraps it in a
 * TrendRecordingRealCoverHolder with the binder's play-control flag and source tag.
 */
package com.lorrenia.quasato.trend.adapter3

import android.view.LayoutInflater
import android.view.ViewGroup
import com.lorrenia.quasato.R
import com.lorrenia.quasato.trend.bean.TrendTweetMusicVideoViewModel
import com.lorrenia.quasato.trend.holder.TrendRecordingRealCoverHolder
import com.lorrenia.quasato.trend.holder.TrendTweetViewHolder3

/**
 * Unlike the Adapter3 binders, sourceTag and meta are non-null here, so callers must supply both.
 */
class TrendTweetMusicVideoBinder(callback: TrendTweetMusicAdapter2.TrendItemListener<TrendTweetMusicVideoViewModel>,
                                 private val showPlayControls:Boolean, private val sourceTag:String, meta: Map<String, Any>) : TrendTweetMusicAdapter2<TrendTweetViewHolder3, TrendTweetMusicVideoViewModel>(callback, meta) {
    override fun newViewHolder(parent: ViewGroup): TrendTweetViewHolder3 {
        return createVideoHolder(parent)
    }

    fun createVideoHolder(parent: ViewGroup): TrendRecordingRealCoverHolder {
        // attachToRoot is false: parent only supplies layout params, and the view is attached
        // elsewhere.
        val root = LayoutInflater.from(parent.context).inflate(R.layout.item_trend_tweet_music_video,parent,false)
        return  TrendRecordingRealCoverHolder(root,showPlayControls, sourceTag)
    }
}
