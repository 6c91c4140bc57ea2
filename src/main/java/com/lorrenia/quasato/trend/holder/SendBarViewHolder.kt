/*
 * A RecyclerView holder that exposes the tweet publish bar in its item view.
 */
package com.lorrenia.quasato.trend.holder

import android.view.View
import androidx.recyclerview.widget.RecyclerView
import com.lorrenia.framework.utils.ext.bindView
import com.lorrenia.quasato.R
import com.lorrenia.quasato.tweet.view.TweetPublishBar

class SendBarViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {

    val sendBar: TweetPublishBar by bindView(R.id.send_bar)
}
