/*
 * Binds a video card in the trend list from a TrendTweetVideoViewModel by overriding
 * BaseTrendVideoViewHolder.bind. It first sizes the card's content from the screen width and sets
 * a fixed ratio on the inherited coverInnerLayout. It then shows the tag name, loads the cover
 * into the inherited coverUrl and image view, and shows or hides the like count. txtLikeNum is
 * also inherited from the base class.
 */
package com.lorrenia.quasato.trend.holder

import android.view.View
import android.widget.FrameLayout
import android.widget.LinearLayout
import android.widget.TextView
import com.lorrenia.framework.utils.ResourceUtils
import com.lorrenia.framework.utils.ScreenUtils
import com.lorrenia.framework.utils.ext.bindView
import com.lorrenia.framework.utils.ext.toDisplayString
import com.lorrenia.framework.view.EnhancedImageView
import com.lorrenia.glidesdk.ImageLoader2
import com.lorrenia.quasato.R
import com.lorrenia.quasato.common.CommonUtils
import com.lorrenia.quasato.trend.bean.TrendBaseTweetViewModel
import com.lorrenia.quasato.trend.bean.TrendTweetVideoViewModel

open class TrendVideoViewHolder(itemView: View) : BaseTrendVideoViewHolder(itemView) {
    private val ivRecordingCover: EnhancedImageView by bindView(R.id.img_recording_cover)
    val contentView: FrameLayout by bindView(R.id.layout_tweet_origin)
    private val tvTagName: TextView by bindView(R.id.tv_tag_name)
    val llLike: View by bindView(R.id.ll_video_like)

    override fun bind(model: TrendBaseTweetViewModel) {
        val layoutParams = contentView.layoutParams
        // Column width for three columns with 7dp gaps, height scaled by 6.65 / 5
        (layoutParams as? LinearLayout.LayoutParams ?: LinearLayout.LayoutParams(-1, -2)).apply {
            // For a screen 1080px wide where 7dp is 21px: (1080 − 84) / 3 = 332, / 5 × 6.65 ≈
            // 441.6, stored as 441.
            height = ((ScreenUtils.getScreenWidth() - ResourceUtils.dpToPx(7) * 4f) / 3f / 5f * 6.65f).toInt()
            // Reassigning layoutParams makes the new height take effect; when the old params are
            // not LinearLayout params, a new match-parent, wrap-content set is used.
            contentView.layoutParams = this
        }
        // A fixed ratio, unlike the music holder, which derives its ratio from the recording's
        // dimensions.
        coverInnerLayout.setAspectRatio(0.7518797f)
        // The cast fails with ClassCastException if any other TrendBaseTweetViewModel subtype is
        // passed in.
        bindVideo(this, model as TrendTweetVideoViewModel)
    }

    private fun bindVideo(holder: TrendVideoViewHolder, model: TrendTweetVideoViewModel?) {
        model?.video?.videoBgmBean?.recordCover?.let {
            coverUrl = it
        }
        val tagName = model?.video?.tagName
        if (!tagName.isNullOrEmpty()) {
            tvTagName.text = tagName
            tvTagName.visibility = View.VISIBLE
        } else {
            tvTagName.visibility = View.GONE
        }
        // The video cover overrides the background-music cover when both exist; when both are
        // null, the load uses whatever coverUrl already holds.
        model?.video?.coverUrl?.let {
            coverUrl = it
        }
        ImageLoader2.with(CommonUtils.getContext())
                .load(coverUrl)
                .placeholder(R.drawable.trend_song_cover_place_holder)
                .into(holder.ivRecordingCover)

        val likeNum: Int? = model?.likeNum
        // A null or non-positive like count hides the whole like block instead of showing zero.
        if((likeNum ?: 0) > 0){
            llLike.visibility = View.VISIBLE
            txtLikeNum.text = likeNum?.toDisplayString() ?: ""
        }else {
            llLike.visibility = View.GONE
        }
    }
}
