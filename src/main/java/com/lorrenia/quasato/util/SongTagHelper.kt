/*
 * Rebuilds a MultiTagTextView's tag row from song flags. It clears the old tags, adds each
 * applicable tag in a fixed order (VIP or price, score, limited-free, HD, correct-audio), then
 * refreshes once.
 */
package com.lorrenia.quasato.util

import com.lorrenia.common.view.tag.DrawableTag
import com.lorrenia.common.view.tag.MultiTagTextView
import com.lorrenia.framework.utils.ResourceUtils
import com.lorrenia.quasato.R
import com.lorrenia.quasato.sing.drawable.LabelDrawable
import com.lorrenia.quasato.sing.drawable.PriceDrawable

object SongTagHelper {

    fun applyTags(view: MultiTagTextView, isVip: Boolean = false, price: Int = 0, isHd: Boolean = false, showScore: Boolean = false, correctAudio: Boolean, limitFree: Boolean = false) {
        view.clearTags()

        // The VIP icon replaces the price tag. A price tag appears only for non-VIP songs with
        // price > 0; for example, price 0 adds nothing.
        if (isVip) {
            view.addTag(DrawableTag(ResourceUtils.getDrawable(R.drawable.icon_vip_profile), -2, -2))
        } else {
            if (price > 0) {
                val dPrice = PriceDrawable(view.resources, price, 14f, R.color.text_color_song_price)
                view.addTag(DrawableTag(dPrice, -2, -2))
            }
        }
        if (showScore) {
            view.addTag(DrawableTag(LabelDrawable(view.resources, ResourceUtils.getString(R.string.show_score_points), 10f, R.color.song_title_points, R.drawable.bg_song_points), -2, -2))
        }
        // The limited-free label needs both flags, so limitFree alone adds nothing.
        if (isVip && limitFree) {
            view.addTag(DrawableTag(LabelDrawable(view.resources, ResourceUtils.getString(R.string.vip_limit_free), 10f, R.color.white, R.drawable.bg_song_limite), -2, -2))
        }
        if (isHd) {
            // The HD icon uses a fixed 22×14 dp size, converted to pixels, instead of the -2
            // values used by the other tags.
            view.addTag(DrawableTag(ResourceUtils.getDrawable(R.drawable.icon_song_hd), ResourceUtils.dpToPx(22f), ResourceUtils.dpToPx(14f)))
        }
        if (correctAudio) {
            view.addTag(DrawableTag(ResourceUtils.getDrawable(R.drawable.icon_correct_audio_support), -2, -2))
        }
        // A single refresh after all adds.
        view.refreshTags()
    }
}
