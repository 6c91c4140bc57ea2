/*
 * Supplies the view holder for a music-video tweet item under TrendTweetMusicAdapter3. newHolder
 * delegates to createVideoHolder, which inflates the social music-video layout and wraps it in a
 * CoverViewHolder carrying the binder's play-control flag and source tag.
 */
package com.lorrenia.quasato.trend.adapter3

import android.view.LayoutInflater
import android.view.ViewGroup
import com.lorrenia.quasato.R
import com.lorrenia.quasato.trend.bean.TrendTweetMusicVideoViewModel
import com.lorrenia.quasato.trend.holder.CoverViewHolder
import com.lorrenia.quasato.trend.holder.TrendMusicTweetViewHolder

class SocialTweetMusicVideoBinder(callback: TrendTweetMusicAdapter3.ItemActionListener<TrendTweetMusicVideoViewModel>,
                                  private val showPlayControls:Boolean, private val sourceTag:String?, meta: Map<String, Any?>?) : TrendTweetMusicAdapter3<TrendMusicTweetViewHolder, TrendTweetMusicVideoViewModel>(callback, meta) {
    override fun newHolder(parent: ViewGroup): TrendMusicTweetViewHolder {
        return createVideoHolder(parent)
    }

    /**
     * Typed as CoverViewHolder so callers can use the concrete holder, while newHolder can return
     * it as a TrendMusicTweetViewHolder.
     */
    fun createVideoHolder(parent: ViewGroup):CoverViewHolder {
        val root = LayoutInflater.from(parent.context).inflate(R.layout.item_trend_social_tweet_music_video,parent,false)
        return  CoverViewHolder(root,showPlayControls, sourceTag)
    }
}
