/*
 * Shows the publish bar for a tweet draft in the feed and forwards its delete and resend actions
 * to an optional listener. The callback is wired once when the holder is created, and the bar
 * passes back the model it was bound with. Each bind hands the draft to the bar and switches its
 * display by state.
 */
package com.lorrenia.quasato.trend.adapter3

import android.view.LayoutInflater
import android.view.ViewGroup
import com.quavarex.lego.LegoComponent
import com.lorrenia.quasato.R
import com.lorrenia.quasato.tweet.view.PublishBarCallbacks.PublishActionListener
import com.lorrenia.quasato.trend.bean.TrendTweetPublishBarViewModel
import com.lorrenia.quasato.trend.holder.SendBarViewHolder

class TrendTweetPublishBarBinder(
    val listener: PublishBarListener? = null
) : LegoComponent<SendBarViewHolder, TrendTweetPublishBarViewModel>() {

    override fun a(parent: ViewGroup): SendBarViewHolder {
        val view = LayoutInflater.from(parent.context).inflate(R.layout.item_trend_tweet_publish_bar, parent, false)
        val holder = SendBarViewHolder(view)
        // Wired once per holder rather than per bind, so it uses the model the bar returns instead
        // of one captured here.
        holder.sendBar.setPublishBarCallback(object : PublishActionListener {
            override fun onDeleteClicked(model: TrendTweetPublishBarViewModel?) {
                // Delete maps to onCancel; a null model returns from the callback without calling
                // the listener.
                listener?.onCancel(model ?: return)
            }

            override fun onResendClicked(model: TrendTweetPublishBarViewModel?) {
                // Resend maps to onPublish, with the same null-model early return.
                listener?.onPublish(model ?: return)
            }
        })
        return holder

    }

    override fun a(holder: SendBarViewHolder, model: TrendTweetPublishBarViewModel) {
        holder.sendBar.setTweetDraft(model)
        // Only states 1 and 3 change the bar's display; any other state leaves what the previous
        // bind showed.
        when (model.state) {
            1 -> {
                holder.sendBar.showUploading()
                // The progress is scaled by 100 and truncated, e.g. 0.427 becomes 42.
                holder.sendBar.setUploadProgress((model.progress * 100).toInt())
            }
            3 -> {
                holder.sendBar.showFailed()
            }
        }
    }

    interface PublishBarListener {
        fun onPublish(model: TrendTweetPublishBarViewModel)
        fun onCancel(model: TrendTweetPublishBarViewModel)
    }
}
