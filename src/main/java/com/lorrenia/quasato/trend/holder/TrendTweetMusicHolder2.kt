/*
 * Binds a music tweet card. bind fixes the card height from the screen width and sets the inner
 * cover's aspect ratio. It then shows or hides the card and its cover depending on whether the
 * model carries a recording, and shows the like count only when it is positive. Cover images go
 * through ImageLoader2 and load only when the URL differs from the one cached in coverUrl.
 * setCoverVisibility is open, so subclasses can change what hiding the cover affects.
 */
package com.lorrenia.quasato.trend.holder

import android.view.View
import android.view.ViewGroup
import android.widget.LinearLayout
import android.widget.TextView
import androidx.cardview.widget.CardView
import androidx.recyclerview.widget.RecyclerView
import com.bumptech.glide.load.resource.drawable.DrawableTransitionOptions
import com.lorrenia.framework.utils.ResourceUtils
import com.lorrenia.framework.utils.ScreenUtils
import com.lorrenia.framework.utils.ext.bindView
import com.lorrenia.framework.utils.ext.toDisplayString
import com.lorrenia.framework.view.AspectFrameLayout
import com.lorrenia.framework.view.EnhancedImageView
import com.lorrenia.glidesdk.ImageLoader2
import com.lorrenia.glidesdk.model.url.GlideUrlBuilder
import com.lorrenia.quasato.R
import com.lorrenia.quasato.common.CommonUtils
import com.lorrenia.quasato.general.bean.RecordingBean
import com.lorrenia.quasato.trend.bean.TrendTweetMusicViewModel

open class TrendTweetMusicHolder2(itemView: View) : RecyclerView.ViewHolder(itemView) {

    val originParent by bindView<CardView>(R.id.layout_tweet_origin)
    val ivRecordingCover by bindView<EnhancedImageView>(R.id.img_recording_cover)
    private val mLytCoverInner by bindView<AspectFrameLayout>(R.id.lyt_inner)
    private val llLike by bindView<View>(R.id.ll_video_like)
    private val txtLikeNum by bindView<TextView>(R.id.tv_like_num)

    var disposable: io.reactivex.disposables.Disposable? = null

    fun bind(model: TrendTweetMusicViewModel) {

        originParent.apply {
            // Reuses the existing LinearLayout params when present, or otherwise builds
            // match-parent/wrap-content params. Reassigning layoutParams is what makes the new
            // height take effect.
            layoutParams = ((layoutParams as? LinearLayout.LayoutParams)
                ?: LinearLayout.LayoutParams(
                    ViewGroup.LayoutParams.MATCH_PARENT,
                    ViewGroup.LayoutParams.WRAP_CONTENT
                )).apply {
                // Splits the width left after four 7dp gaps into three columns, then scales the
                // result by 6.65/5. For example, on a 1080px screen where 7dp is 21px: (1080-84)/3
                // = 332, and 332/5*6.65 = 441.56, which truncates to 441.
                height = (((ScreenUtils.getScreenWidth() - ResourceUtils.dpToPx(7) * 4) / 3f) / 5f * 6.65f).toInt()
            }
        }

        mLytCoverInner.setAspectRatio(0.7518797f)
        bindMusicContent(this, model)
        itemView.contentDescription = "topic_single_image_item"
    }

    private fun bindMusicContent(holder: TrendTweetMusicHolder2?, model: TrendTweetMusicViewModel?) {
        if (holder == null || model == null) return
        model.theMusic?.recording?.let {
            holder.originParent.visibility = View.VISIBLE
            setCoverVisibility(holder, View.VISIBLE)
            loadCover(holder, model.theMusic?.recording)
        } ?: let {
            setCoverVisibility(holder, View.GONE)
            holder.originParent.visibility = View.GONE
        }

        // A null likeNum counts as 0, so the like row is hidden for null, zero or negative counts.
        if ((model.likeNum ?: 0) > 0) {
            llLike.visibility = View.VISIBLE
            holder.txtLikeNum.text = model.likeNum?.toDisplayString().orEmpty()
        } else {
            llLike.visibility = View.GONE
        }

    }

    /**
     * Last cover URL loaded by this holder. It persists across rebinds, so loadCover can skip a
     * request for the same image.
     */
    private var coverUrl = ""

    open fun setCoverVisibility(holder: TrendTweetMusicHolder2?, visibility: Int) {
        holder?.ivRecordingCover?.visibility = visibility
    }

    private fun loadCover(holder: TrendTweetMusicHolder2, recording: RecordingBean?) {
        if (recording != null && recording.cover_image != coverUrl) {
            coverUrl = recording.cover_image ?: ""
            ImageLoader2.with(CommonUtils.getContext())
                .load(GlideUrlBuilder.build(coverUrl, 150))
                .transition(DrawableTransitionOptions.withCrossFade())
                .placeholder(R.drawable.trend_song_cover_place_holder)
                .into(holder.ivRecordingCover)
        }
    }
}
