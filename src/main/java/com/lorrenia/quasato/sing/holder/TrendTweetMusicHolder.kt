/*
 * Reuses the parent music-row binding, then hides the user name, play button, video label and
 * close button, toggles the reason banner from tweetBean.rReason, and shows the audio icon only
 * for non-video media. bindLikeState replaces the parent's like display with a count that is
 * always visible and a small red or white heart.
 */
package com.lorrenia.quasato.sing.holder

import android.view.View
import android.widget.TextView

import com.lorrenia.framework.utils.ext.bindView
import com.lorrenia.framework.utils.ext.toDisplayString
import com.lorrenia.framework.view.AspectFrameLayout
import com.lorrenia.quasato.R
import com.lorrenia.quasato.general.bean.RecordingBean
import com.lorrenia.quasato.trend.bean.TrendTweetMusicViewModel
import com.lorrenia.quasato.trend.holder.TrendMusicViewHolder
import com.lorrenia.quasato.utils.MediaTypeUtils

class TrendTweetMusicHolder(itemView: View) : TrendMusicViewHolder(itemView) {
    private val rlReason by bindView<View>(R.id.fl_reason)
    private val tlReason by bindView<TextView>(R.id.tv_reason)
    private val ivAudio by bindView<View>(R.id.iv_audio)
    override fun bind(model: TrendTweetMusicViewModel) {
        // The parent binding runs first, so the visibility changes below win over whatever it set.
        super.bind(model)
        mLytCoverInner.setTag(AspectFrameLayout::class.java)
        txtUserName.visibility = View.GONE
        ivRecordingPlay.visibility = View.GONE
        ivVideoLabel.visibility = View.GONE
        ivCloseForYou.visibility = View.GONE
        if (model.tweetBean?.rReason.isNullOrEmpty()) {
            rlReason.visibility = View.GONE
        } else {
            tlReason.text = model.tweetBean?.rReason
            rlReason.visibility = View.VISIBLE
        }
        // If theMusic, recording or media_type is null, the elvis return leaves bind early, and
        // ivAudio keeps the visibility from the previous bind.
        ivAudio.visibility = if (MediaTypeUtils.isVideo(model.theMusic?.recording?.media_type ?: return)) View.GONE else View.VISIBLE
    }

    override fun bindLikeState(model: TrendTweetMusicViewModel, bean: RecordingBean?, holder: TrendMusicViewHolder) {
        txtLikeNum.visibility = View.VISIBLE
        // A null isLiked is treated as not liked.
        if (model.isLiked == true) {
            heartView.setImageResource(R.drawable.icon_trend_like_small_red)
        } else {
            heartView.setImageResource(R.drawable.icon_trend_like_small_white)
        }
        // A null likeNum gives empty text while the count view stays visible.
        txtLikeNum.text = model.likeNum?.toDisplayString() ?: ""
    }
}
