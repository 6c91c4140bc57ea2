/*
 * Supplies the view holder for an audio music tweet under TrendTweetMusicAdapter3. newHolder
 * delegates to createAudioHolder, which inflates the social music-audio layout and builds an
 * AudioImagesViewHolder with the binder's play-control flag and source tag. It then attaches a
 * click listener. A click sets the holder's hideFollow flag and then passes the holder to
 * reportExit.
 */
package com.lorrenia.quasato.trend.adapter3

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import com.lorrenia.quasato.R
import com.lorrenia.quasato.element.listener.OnItemClickListener
import com.lorrenia.quasato.trend.bean.TrendTweetMusicAudioViewModel
import com.lorrenia.quasato.trend.holder.AudioImagesViewHolder
import com.lorrenia.quasato.trend.holder.TrendMusicTweetViewHolder

class TrendTweetMusicAudioBinder(callback: TrendTweetMusicAdapter3.ItemActionListener<TrendTweetMusicAudioViewModel>,
                                 private val showPlayControls:Boolean, private val sourceTag:String?, meta: Map<String, Any?>?) : TrendTweetMusicAdapter3<TrendMusicTweetViewHolder, TrendTweetMusicAudioViewModel>(callback, meta) {
    override fun newHolder(parent: ViewGroup): TrendMusicTweetViewHolder {
       return createAudioHolder(parent)
    }

    fun createAudioHolder(parent: ViewGroup): AudioImagesViewHolder {
        val root = LayoutInflater.from(parent.context).inflate(R.layout.item_trend_social_tweet_music_audio,parent,false)
        var holder = AudioImagesViewHolder(root,showPlayControls,sourceTag)
        // Each holder gets its own listener, which captures that holder, so a click always acts on
        // the holder it was registered on.
        holder.setOnItemClickListener (object:OnItemClickListener{
            override fun onItemClick(itemView: View, position: Int): Boolean {
                // Set before reportExit, so anything reportExit reads from this holder already
                // sees hideFollow as true.
                holder.hideFollow = true
                reportExit(holder)
                return true
            }

        })
        return holder
    }
}
