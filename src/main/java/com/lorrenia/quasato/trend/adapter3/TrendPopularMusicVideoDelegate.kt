/*
 * Supplies popular music-video feed items. It inflates the popular-music-video layout into a
 * TrendTweetMusicHolder and binds it through the base class. Both binding entry points cast to the
 * audio holder and model types and end in bindAudioHolder, which runs the base binding and then
 * tags the inner cover layout.
 */
package com.lorrenia.quasato.trend.adapter3

import android.view.LayoutInflater
import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import com.lorrenia.framework.view.AspectFrameLayout
import com.lorrenia.quasato.R
import com.lorrenia.quasato.trend.bean.TrendTweetMusicAudioViewModel
import com.lorrenia.quasato.trend.bean.TrendTweetMusicViewModel
import com.lorrenia.quasato.trend.holder.TrendMusicViewHolder
import com.lorrenia.quasato.trend.holder.TrendTweetMusicHolder

class TrendPopularMusicVideoDelegate(listener: BaseTrendTweetMusicDelegate.ItemActionListener<TrendTweetMusicAudioViewModel>, extraParams: MutableMap<String, Any>) : BaseTrendTweetMusicDelegate<TrendMusicViewHolder, TrendTweetMusicAudioViewModel>(listener, extraParams) {

    /**
     * The casts throw ClassCastException if the holder or the model is a different subtype.
     */
    override fun a(holder: TrendMusicViewHolder, model: TrendTweetMusicAudioViewModel) {
        bindAudioHolder(holder as TrendTweetMusicHolder, model as TrendTweetMusicAudioViewModel)
    }

    /**
     * Accepts the broader music model, but the cast still requires an audio model.
     */
    fun bindHolder(holder: TrendMusicViewHolder, model: TrendTweetMusicViewModel) {
        bindAudioHolder(holder as TrendTweetMusicHolder, model as TrendTweetMusicAudioViewModel)
    }

    override fun newViewHolder(parent: ViewGroup): TrendMusicViewHolder {
        return createHolder(parent)
    }

    fun createHolder(parent: ViewGroup): TrendTweetMusicHolder {
        return TrendTweetMusicHolder(LayoutInflater.from(parent.context).inflate(R.layout.item_trend_popular_music_video, parent, false))
    }

    /**
     * The base binding runs first, and only then is the tag set.
     */
    fun bindAudioHolder(holder: TrendTweetMusicHolder, model: TrendTweetMusicAudioViewModel) {
        super.a(holder, model)
        // The tag is the AspectFrameLayout class object, stored as the view's plain tag, and it
        // replaces any earlier plain tag.
        holder.mLytCoverInner.setTag(AspectFrameLayout::class.java)
    }
}
