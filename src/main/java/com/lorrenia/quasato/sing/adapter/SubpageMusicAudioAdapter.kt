/*
 * Music audio item delegate that inflates the same item_sing_subpage_music_video layout as
 * SubpageMusicVideoAdapter and otherwise relies on BaseTrendTweetMusicDelegate for binding.
 */
package com.lorrenia.quasato.sing.adapter

import android.view.LayoutInflater
import android.view.ViewGroup
import com.lorrenia.framework.view.AspectFrameLayout
import com.lorrenia.quasato.R
import com.lorrenia.quasato.sing.holder.TrendTweetMusicHolder
import com.lorrenia.quasato.trend.adapter3.BaseTrendTweetMusicDelegate
import com.lorrenia.quasato.trend.bean.TrendTweetMusicAudioViewModel

class SubpageMusicAudioAdapter(listener: BaseTrendTweetMusicDelegate.ItemActionListener<TrendTweetMusicAudioViewModel>?, extras: MutableMap<String, Any>?) : BaseTrendTweetMusicDelegate<TrendTweetMusicHolder, TrendTweetMusicAudioViewModel>(listener, extras, true) {

    override fun newViewHolder(parent: ViewGroup): TrendTweetMusicHolder {
        return TrendTweetMusicHolder(
            LayoutInflater.from(parent.context).inflate(R.layout.item_sing_subpage_music_video, parent, false)
        )
    }

    override fun a(holder: TrendTweetMusicHolder, model: TrendTweetMusicAudioViewModel) {
        super.a(holder, model)
        // Runs after super.a, so the AspectFrameLayout class is the tag left on the inner cover
        // layout once the base binding returns.
        holder.mLytCoverInner.tag = AspectFrameLayout::class.java
    }

}
