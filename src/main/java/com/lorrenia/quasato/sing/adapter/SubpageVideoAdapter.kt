/*
 * Video tweet delegate on TrendTweetAdapter that inflates layout_sing_subpage_video for each
 * holder. Binding is left to the base class except for one tag on the cover layout.
 */
package com.lorrenia.quasato.sing.adapter

import android.view.LayoutInflater
import android.view.ViewGroup
import com.lorrenia.framework.view.AspectFrameLayout
import com.lorrenia.quasato.R
import com.lorrenia.quasato.sing.holder.TrendTweetVideoHolder
import com.lorrenia.quasato.trend.adapter3.TrendTweetAdapter
import com.lorrenia.quasato.trend.bean.TrendTweetVideoViewModel

class SubpageVideoAdapter(listener: TrendTweetAdapter.TweetActionListener<TrendTweetVideoViewModel>?, extras: Map<String, Any?>?) : TrendTweetAdapter<TrendTweetVideoHolder, TrendTweetVideoViewModel>(listener, extras, true) {

    override fun newViewHolder(parent: ViewGroup): TrendTweetVideoHolder {
      return TrendTweetVideoHolder(LayoutInflater.from(parent.context).inflate(R.layout.layout_sing_subpage_video, parent, false))
    }

    override fun bindData(viewHolder: TrendTweetVideoHolder, model: TrendTweetVideoViewModel) {
        super.bindData(viewHolder, model)
      // Assigned after super.bindData, so the AspectFrameLayout class replaces any tag the base
      // binding may have put on coverInnerLayout.
      viewHolder.coverInnerLayout.tag = AspectFrameLayout::class.java
    }

}
