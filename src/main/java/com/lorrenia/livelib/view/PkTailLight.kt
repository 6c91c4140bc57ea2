/*
 * Badge item for a live card that shows a PK icon beside a title. createView inflates the PK
 * layout, puts a gradient with one rounded outer side behind the title, writes the title and
 * starts loading the icon through ImageLoader2. The setters only store values, which are read when
 * createView runs.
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

class PkTailLight : TailLightItem {
    private var title: String? = ""
    private var tagColors: Array<String>? = null
    private var iconUrl: String? = null

    fun setTitle(title:String?) {
        this.title = title
    }

    fun setTagColors(colors:Array<String>?) {
        tagColors = colors
    }

    fun setIconUrl(iconUrl: String?) {
        this.iconUrl = iconUrl
    }

    /** A live card's badges keep the order that the server gives them. */
    override fun getType(): Int = 0

    override fun getPriority(): Int = 0

    override fun getCallback(): TailLightCallback? = null

    override fun createView(mLayoutInflater: LayoutInflater, parent: ViewGroup?): View {
        val v = mLayoutInflater.inflate(R.layout.live_feed_pk_tail_light, parent, false)
        val ivIcon = v.findViewById<ImageView>(R.id.live_pk_icon)
        val tvTitle = v.findViewById<TextView>(R.id.live_pk_title)
        // Null colors keep the title's layout background.
        tagColors?.let {
            val bg = createBackground(it)
            tvTitle.background = bg
        }
        tvTitle.text = title
        ImageLoader2.with(ivIcon.context).load(iconUrl).into(ivIcon)
        return v
    }

    private fun createBackground(tagColors:Array<String>): Drawable {
        val bg: Drawable
        // Below two entries this returns a BitmapDrawable with no bitmap, which draws nothing;
        // from two entries on, only the first two are read.
        if (tagColors.size >= 2) {
            var color1 = Color.TRANSPARENT
            // An empty entry takes the PK default color resource, and an unparseable one makes
            // Color.parseColor throw out of createView.
            if (!TextUtils.isEmpty(tagColors[0])) {
                color1 = Color.parseColor(tagColors[0])
            } else {
                color1 = ResourceUtils.getColor(R.color.live_feed_default_pk_start_bg)
            }
            var color2 = Color.TRANSPARENT
            if (!TextUtils.isEmpty(tagColors[1])) {
                color2 = Color.parseColor(tagColors[1])
            } else {
                color2 = ResourceUtils.getColor(R.color.live_feed_default_pk_end_bg)
            }

            val colors = intArrayOf(
                color1,
                color2
            )
            val gradientDrawable = GradientDrawable(
                GradientDrawable.Orientation.LEFT_RIGHT,
                colors)
            gradientDrawable.shape = GradientDrawable.LINEAR_GRADIENT
            // 只有靠外侧的一边是圆角，随布局方向切换
            var tl = DensityUtils.dpToPx(9f).toFloat()
            var tr = 0f
            // With r = dpToPx(9f), a left-to-right layout sets tl to 0 and tr to r, so the right
            // side is rounded. In RTL, tl stays r and tr stays 0, so the left side is rounded.
            if (!ResourceUtils.isRtl()) {
                tr = tl
                tl = 0f
            }
            var br = tr
            var bl = tl
            // cornerRadii holds an x and y radius per corner in the order top-left, top-right,
            // bottom-right, bottom-left. br copies tr and bl copies tl, so both corners of a side
            // match.
            gradientDrawable.cornerRadii = floatArrayOf(tl, tl, tr, tr, br, br, bl, bl)
            bg = gradientDrawable
        } else {
            bg = BitmapDrawable()
        }
        return bg
    }

}
