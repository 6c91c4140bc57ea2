/*
 * A music tweet holder that sizes a card to the recording's proportions and loads the recording
 * cover into it with Glide.
 */
package com.lorrenia.quasato.trend.holder

import android.view.View
import android.widget.ImageView
import androidx.cardview.widget.CardView
import com.bumptech.glide.GenericTransitionOptions
import com.lorrenia.framework.utils.ScreenUtils
import com.lorrenia.framework.utils.ext.ActivityUtils
import com.lorrenia.framework.utils.ext.bindView
import com.lorrenia.glidesdk.ImageLoader2
import com.lorrenia.quasato.R
import com.lorrenia.quasato.general.bean.RecordingBean
import com.lorrenia.quasato.trend.bean.TrendTweetMusicViewModel

class CoverViewHolder(itemView: View, isOwnProfile: Boolean, sourceTag: String?) :
    TrendMusicTweetViewHolder(itemView, isOwnProfile, sourceTag) {

    /**
     * Sizes the card of the holder argument but loads into this holder's image view; bind passes
     * this, so both refer to the same holder.
     */
    fun bindCover(holder: CoverViewHolder, recBean: RecordingBean?) {
        // The card is 13/24 of the screen width, with a default height of 7/5 of that. For
        // example, a 1080 screen gives 585x819. Media wider than 10:14 take their own ratio, so
        // 1920x1080 media give a height of 585*1080/1920 = 329.
        val maxSize = ScreenUtils.getScreenWidth() * 13f / 24
        var height = maxSize / 5 * 7
        holder.cvCover.layoutParams.width = maxSize.toInt()
        val recordingWidth = recBean?.recordingWidth?.toFloat() ?: 0f
        val recordingHeight = recBean?.recordingHeight?.toFloat() ?: 0f
        if (recordingWidth > 0f && recordingHeight > 0f) {
            if (recordingWidth / recordingHeight > 10f / 14f) {
                height = maxSize * recordingHeight / recordingWidth
            }
        }
        holder.cvCover.layoutParams.height = height.toInt()

        val coverImageUrl = recBean?.cover_image

        val context = ivRecordingCover.context

        // Loading is skipped for an inactive context, and any exception while starting the load is
        // only printed.
        if (ActivityUtils.isContextActive(context)) {
            try {
                ImageLoader2.with(context).load(coverImageUrl).error(R.drawable.drawable_video_hold)
                    .placeholder(R.drawable.drawable_video_hold)
                    .transition(GenericTransitionOptions.with(R.anim.feed_fade_in))
                    .into(ivRecordingCover)
            } catch (e: Exception) {
                e.printStackTrace()
            }
        }
    }

    override fun bind(model: TrendTweetMusicViewModel) {
        super.bind(model)
        val musicTweet = model.tweetBean
        val cover = musicTweet?.recoding?.recording
        bindCover(this, cover)
    }

    val ivRecordingCover: ImageView by bindView(R.id.iv_cover_video)

    val cvCover: CardView by bindView(R.id.cv_cover)
}
