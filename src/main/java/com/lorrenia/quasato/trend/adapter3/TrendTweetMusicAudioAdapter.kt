/*
 * Supplies the audio music-tweet row by inflating item_trend_tweet_music_audio into a
 * TrendTweetViewHolder3, while the listener and extra params go to TrendTweetMusicAdapter2.
 */
package com.lorrenia.quasato.trend.adapter3

import android.view.LayoutInflater
import android.view.ViewGroup
import com.lorrenia.quasato.R
import com.lorrenia.quasato.trend.bean.TrendTweetMusicAudioViewModel
import com.lorrenia.quasato.trend.holder.TrendTweetViewHolder3

/**
 * 作品 audio 信息
 */
class TrendTweetMusicAudioAdapter(
    listener: TrendTweetMusicAdapter2.TrendItemListener<TrendTweetMusicAudioViewModel>?,
    private val allowRepost: Boolean,
    private val trackSource: String?,
    extraParams: Map<String, Any>?
) : TrendTweetMusicAdapter2<TrendTweetViewHolder3, TrendTweetMusicAudioViewModel>(listener, extraParams) {

    /**
     * allowRepost and trackSource are used only here, passed to the holder; attachToRoot is false.
     */
    override fun newViewHolder(parent: ViewGroup): TrendTweetViewHolder3 {
        return TrendTweetViewHolder3(LayoutInflater.from(parent.context).inflate(R.layout.item_trend_tweet_music_audio, parent, false), allowRepost, trackSource)
    }
}
