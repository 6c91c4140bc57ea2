/*
 * Badge item for a live card that shows a category label. The setters store the text and the
 * colors; createView later inflates the badge layout, paints a rounded left-to-right gradient
 * behind the label when colors were set, and writes the text. The values are read only inside
 * createView, so the setters must run before it, and later changes do not reach views already
 * created.
 */
package com.lorrenia.livelib.view

import android.graphics.Color
import android.graphics.drawable.BitmapDrawable
import android.graphics.drawable.Drawable
import android.graphics.drawable.GradientDrawable
import android.text.TextUtils
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import com.lorrenia.framework.utils.DensityUtils
import com.lorrenia.framework.utils.ResourceUtils
import com.lorrenia.livelib.R
import com.lorrenia.quasato.general.view.taillight.TailLightCallback
import com.lorrenia.quasato.general.view.taillight.item.TailLightItem

class CategoryTailLight : TailLightItem {
    private var text: String? = ""
    private var tagColors: Array<String>? = null

    fun setTagColors(colors: Array<String>?) {
        tagColors = colors
    }

    fun setText(text: String?) {
        this.text = text
    }

    /** A live card's badges keep the order that the server gives them. */
    override fun getType(): Int = 0

    override fun getPriority(): Int = 0

    override fun getCallback(): TailLightCallback? = null

    override fun createView(mLayoutInflater: LayoutInflater, parent: ViewGroup?): View {
        val v = mLayoutInflater.inflate(R.layout.live_cagtegory_tail_light, parent, false)
        val tvCategory = v.findViewById<TextView>(R.id.tv_live_category)
        // With null colors the label keeps the background from its layout.
        tagColors?.let {
            val bg = createBackground(it)
            tvCategory.background = bg
        }
        tvCategory.text = text
        return v
    }


    /**
     * Only the first two entries are used, and an empty entry falls back to the default start or
     * end color resource, so ["", "#FF0000"] gives the default start color fading into the parsed
     * end color. A non-empty entry that Color.parseColor cannot read throws
     * IllegalArgumentException out of createView.
     */
    private fun createBackground(tagColors: Array<String>): Drawable {
        val bg: Drawable
        if (tagColors.size >= 2) {
            val color1 = if (TextUtils.isEmpty(tagColors[0])) ResourceUtils.getColor(R.color.live_feed_default_flag_start_bg) else Color.parseColor(tagColors[0])
            val color2 = if (TextUtils.isEmpty(tagColors[1])) ResourceUtils.getColor(R.color.live_feed_default_flag_end_bg) else Color.parseColor(tagColors[1])
            val colors = intArrayOf(color1, color2)
            val gradientDrawable = GradientDrawable(GradientDrawable.Orientation.LEFT_RIGHT, colors)
            gradientDrawable.shape = GradientDrawable.LINEAR_GRADIENT
            gradientDrawable.cornerRadius = DensityUtils.dpToPx(9f).toFloat()
            bg = gradientDrawable
        } else {
            // Fewer than two colors gives a BitmapDrawable with no bitmap, which draws nothing and
            // still replaces the layout's background.
            bg = BitmapDrawable()
        }
        return bg
    }

}
