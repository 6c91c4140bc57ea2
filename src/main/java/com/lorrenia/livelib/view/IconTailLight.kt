/*
 * Badge item for a live card that shows one remote icon: createView inflates the icon layout,
 * optionally forces the image size from the stored width and height, and loads the URL into the
 * image with ImageLoader2.
 */
package com.lorrenia.livelib.view

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import android.widget.ImageView
import com.lorrenia.glidesdk.ImageLoader2
import com.lorrenia.livelib.R
import com.lorrenia.quasato.general.view.taillight.TailLightCallback
import com.lorrenia.quasato.general.view.taillight.item.TailLightItem

class IconTailLight : TailLightItem {
    private var iconUrl: String? = ""
    private var width = FrameLayout.LayoutParams.WRAP_CONTENT
    private var height = FrameLayout.LayoutParams.WRAP_CONTENT

    fun setIconUrl(iconUrl: String?) {
        this.iconUrl = iconUrl
    }

    fun setWidth(width: Int) {
        this.width = width
    }

    fun setHeight(height: Int) {
        this.height = height
    }


    /** A live card's badges keep the order that the server gives them. */
    override fun getType(): Int = 0

    override fun getPriority(): Int = 0

    override fun getCallback(): TailLightCallback? = null

    override fun createView(mLayoutInflater: LayoutInflater, parent: ViewGroup?): View {
        val v = mLayoutInflater.inflate(R.layout.live_feed_icon_tail_light, parent, false)
        val ivIcon = v.findViewById<ImageView>(R.id.iv_live_icon)
        var lp: ViewGroup.LayoutParams? = ivIcon.layoutParams
        // The size is applied only when both values are positive. With the WRAP_CONTENT defaults,
        // or with only setWidth(48) called, the layout's own icon size stays. The values go
        // straight into LayoutParams, so they are pixels.
        if (width > 0 && height > 0) {
            if (lp == null) {
                lp = ViewGroup.LayoutParams(width, height)
            }
            lp.width = width
            lp.height = height
            ivIcon.layoutParams = lp
        }
        ImageLoader2.with(ivIcon.context).load(iconUrl).into(ivIcon)
        return v
    }
}
