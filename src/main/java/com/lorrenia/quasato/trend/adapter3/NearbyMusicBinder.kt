/*
 * Binds a nearby music item inside a nearby card using the shared tweet-music delegate logic. It
 * does not report the holder's own position. It reports the value in the shared nearByParentIndex,
 * which is read on every call, so whatever updates that holder decides which index is used.
 * createHolder inflates the nearby music layout into a TweetMusicHolder.
 */
package com.lorrenia.quasato.trend.adapter3

import android.view.LayoutInflater
import android.view.ViewGroup
import com.lorrenia.quasato.R
import com.lorrenia.quasato.trend.adapter.IntHolder
import com.lorrenia.quasato.trend.bean.TrendNearbyMusicViewModel
import com.lorrenia.quasato.trend.holder.TrendMusicViewHolder
import com.lorrenia.quasato.trend.holder.TweetMusicHolder

class NearbyMusicBinder(listener: BaseTrendTweetMusicDelegate.ItemActionListener<TrendNearbyMusicViewModel>?, extraParams: MutableMap<String, Any>? = null, private val nearByParentIndex: IntHolder)
    : BaseTrendTweetMusicDelegate<TrendMusicViewHolder, TrendNearbyMusicViewModel>(listener, extraParams, true) {

    override fun newViewHolder(parent: ViewGroup): TrendMusicViewHolder {
        return createHolder(parent)
    }

    override fun getHolderPosition(holder: TrendMusicViewHolder): Int {
        return nearByParentIndex.value
    }

    fun createHolder(parent: ViewGroup): TweetMusicHolder {
        val holder = TweetMusicHolder(LayoutInflater.from(parent.context).inflate(R.layout.layout_trend_nearby_music_video_origin, parent, false))
        return holder
    }


}
