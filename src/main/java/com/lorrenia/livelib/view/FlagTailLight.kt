/*
 * Badge item for a live card that shows an icon and a title over a gradient strip. The setters
 * store the title, icon URL and colors. createView inflates the flag layout, puts the gradient on
 * a separate background view rather than on the title, writes the title and starts loading the
 * icon with ImageLoader2. The values are read only when createView runs, so each created view
 * reflects the setters called before it.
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
import android.widget.ImageView
import android.widget.TextView
import com.lorrenia.framework.utils.DensityUtils
import com.lorrenia.framework.utils.ResourceUtils
import com.lorrenia.glidesdk.ImageLoader2
import com.lorrenia.livelib.R
import com.lorrenia.quasato.general.view.taillight.TailLightCallback
import com.lorrenia.quasato.general.view.taillight.item.TailLightItem

class FlagTailLight : TailLightItem {
    private var title: String? = ""
    private var iconUrl: String? = null
    private var bgColors: Array<String>? = null

    fun setTitle(title: String?) {
        this.title = title
    }

    fun setBgColors(colors: Array<String>?) {
        this.bgColors = colors
    }


    fun setIconUrl(url: String?) {
        this.iconUrl = url
    }


    /** A live card's badges keep the order that the server gives them. */
    override fun getType(): Int = 0

    override fun getPriority(): Int = 0

    override fun getCallback(): TailLightCallback? = null

    override fun createView(mLayoutInflater: LayoutInflater, parent: ViewGroup?): View {
        val v = mLayoutInflater.inflate(R.layout.live_flag_tail_light, parent, false)
        val mFlagBg = v.findViewById<View>(R.id.live_flag_bg)
        val mFlagIcon = v.findViewById<ImageView>(R.id.live_flag_icon)
        val mFlagTitle = v.findViewById<TextView>(R.id.live_flag_title)
        // Null colors leave the background view as the layout defines it.
        bgColors?.let {
            val bg = createBackground(it)
            mFlagBg.background = bg
        }
        mFlagTitle.text = title
        // The load only starts here, so the returned view can be shown before its icon appears.
        ImageLoader2.with(mFlagIcon.context).load(iconUrl).into(mFlagIcon)
        return v
    }

    /**
     * Builds a gradient with 9dp corners from the first two colors; an empty entry takes the
     * default start or end color resource, and an unparseable one makes Color.parseColor throw.
     * With fewer than two entries it returns a BitmapDrawable without a bitmap, which draws
     * nothing.
     */
    private fun createBackground(bgColors: Array<String>): Drawable {
        val bg: Drawable
        if (bgColors.size >= 2) {
            val color1 = if (TextUtils.isEmpty(bgColors[0])) ResourceUtils.getColor(R.color.live_feed_default_flag_start_bg) else Color.parseColor(bgColors[0])
            val color2 = if (TextUtils.isEmpty(bgColors[1])) ResourceUtils.getColor(R.color.live_feed_default_flag_end_bg) else Color.parseColor(bgColors[1])
            val colors = intArrayOf(color1, color2)
            val gradientDrawable = GradientDrawable(GradientDrawable.Orientation.LEFT_RIGHT, colors)
            gradientDrawable.shape = GradientDrawable.LINEAR_GRADIENT
            gradientDrawable.cornerRadius = DensityUtils.dpToPx(9f).toFloat()
            bg = gradientDrawable
        } else {
            bg = BitmapDrawable()
        }
        return bg
    }
}
