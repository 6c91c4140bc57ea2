/*
 * Extends the tweet holder so that a recording can show two cover views. layoutCoverImages sizes
 * the regular cover and the real cover from the recording's width and height, and returns a flag
 * that decides whether the regular cover is also loaded. Images are fetched only when the cover
 * URL differs from the one cached in coverImageUrl, so rebinding the same recording skips the
 * reload. loadCoverImage is overridden with an empty body, so any call to it on this holder does
 * nothing.
 */
package com.lorrenia.quasato.trend.holder

import android.view.View
import android.widget.ImageView
import com.bumptech.glide.load.resource.drawable.DrawableTransitionOptions
import com.lorrenia.framework.utils.ext.bindView
import com.lorrenia.glidesdk.ImageLoader2
import com.lorrenia.glidesdk.options.UrlWidthOptions
import com.lorrenia.quasato.R
import com.lorrenia.quasato.common.CommonUtils
import com.lorrenia.quasato.general.bean.RecordingBean
import com.lorrenia.quasato.general.view.transform.AvatarBorderTransform
import com.lorrenia.quasato.trend.dialog.layoutCoverImages

class TrendRecordingRealCoverHolder(itemView: View, isOwnProfile: Boolean, source: String?) :
    TrendTweetViewHolder3(itemView, isOwnProfile, source) {

    val ivRecordingCoverReal by bindView<ImageView>(R.id.img_recording_cover_real)

    override fun onBindRecording(holder: TrendTweetViewHolder3, recording: RecordingBean?) {
        super.onBindRecording(holder, recording)

        // a height of 0 is treated as 1
        val original = layoutCoverImages(recording?.recordingWidth ?: 1,
            recording?.recordingHeight?.let { if (it == 0) 1 else it } ?: 1,
            holder.ivRecordingCover, ivRecordingCoverReal)
        // A null recording or an unchanged URL leaves both images as they are. A null cover_image
        // is cached as "", and a later null still compares unequal to "", so that case loads
        // again.
        if (recording != null && recording.cover_image != coverImageUrl) {
            coverImageUrl = recording.cover_image ?: ""
            if (original) { // cover
                // Both loads request a width from calculateWidth(context, 2) and share the same
                // placeholder. Only the regular cover gets the AvatarBorderTransform, and only the
                // real cover cross-fades.
                ImageLoader2.with(CommonUtils.getContext())
                    .load(coverImageUrl).set(UrlWidthOptions.urlWidthOption, UrlWidthOptions.calculateWidth(
                        holder.ivRecordingCover
                            .context, 2))
                    .placeholder(R.drawable.trend_song_cover_place_holder)
                    .transform(AvatarBorderTransform(CommonUtils.getContext(), 20, 3))
                    .into(holder.ivRecordingCover)
            }
            // real cover
            ImageLoader2.with(CommonUtils.getContext())
                .load(coverImageUrl).set(UrlWidthOptions.urlWidthOption, UrlWidthOptions.calculateWidth(
                    holder.ivRecordingCover
                        .context, 2))
                .transition(DrawableTransitionOptions.withCrossFade())
                .placeholder(R.drawable.trend_song_cover_place_holder)
                .into(ivRecordingCoverReal)
        }
    }

    override fun loadCoverImage(holder: TrendTweetViewHolder3, recording: RecordingBean?) {
    }
}
