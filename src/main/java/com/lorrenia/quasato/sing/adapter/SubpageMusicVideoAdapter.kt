/*
 * Music video item delegate that inflates item_sing_subpage_music_video and, after the base
 * binding, tags the inner cover layout.
 */
package com.lorrenia.quasato.sing.adapter

import android.view.LayoutInflater
import android.view.ViewGroup
import com.lorrenia.framework.view.AspectFrameLayout
import com.lorrenia.quasato.R
import com.lorrenia.quasato.sing.holder.TrendTweetMusicHolder
import com.lorrenia.quasato.trend.adapter3.BaseTrendTweetMusicDelegate
import com.lorrenia.quasato.trend.bean.TrendTweetMusicVideoViewModel
import com.lorrenia.quasato.trend.holder.TrendMusicViewHolder

class SubpageMusicVideoAdapter(listener: BaseTrendTweetMusicDelegate.ItemActionListener<TrendTweetMusicVideoViewModel>?, extras: MutableMap<String, Any>?) : BaseTrendTweetMusicDelegate<TrendMusicViewHolder, TrendTweetMusicVideoViewModel>(listener, extras, true) {

    override fun newViewHolder(parent: ViewGroup): TrendTweetMusicHolder {
        // This is the same layout as SubpageMusicAudioAdapter, so both item types share one view
        // structure.
        return TrendTweetMusicHolder(
            LayoutInflater.from(parent.context).inflate(R.layout.item_sing_subpage_music_video, parent, false)
        )
    }

    override fun a(holder: TrendMusicViewHolder, model: TrendTweetMusicVideoViewModel) {
        super.a(holder, model)
        // Set after super.a, so this class tag is what remains on mLytCoverInner when binding
        // ends.
        holder.mLytCoverInner.tag = AspectFrameLayout::class.java
    }

}
