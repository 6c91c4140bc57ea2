/*
 * Shows a ditto item's video cover, center-cropped, inside an aspect-ratio frame inflated from
 * capturelib_view_ditto_fake. The same error colour serves as both placeholder and failure image.
 */
package com.quasato.lorrenia.capturelib.ditto

import android.content.Context
import android.util.AttributeSet
import android.view.LayoutInflater
import android.widget.FrameLayout
import android.widget.ImageView
import com.google.android.exoplayer2.ui.AspectRatioFrameLayout
import com.quasato.lorrenia.capturelib.R
import com.lorrenia.framework.utils.ext.bindView
import com.lorrenia.glidesdk.ImageLoader2

class DittoView(
        context: Context?,
        attrs: AttributeSet? = null,
        defStyleAttr: Int = 0
):FrameLayout(context, attrs, defStyleAttr){
    private val ivCover:ImageView by bindView(R.id.iv_cover)
    private val lytInner:AspectRatioFrameLayout by bindView(R.id.lyt_inner)

    init {
        // Inflation runs here so the lazily bound views exist before setData first touches them.
        LayoutInflater.from(context).inflate(R.layout.capturelib_view_ditto_fake,this,true)
    }

    /**
     * A bean without a video leaves the view unchanged.
     */
    fun setData(d: DittoBean) {
        val video = d.video
        video?.run {
            ImageLoader2.with(ivCover).load(coverUrl)
                    .placeholder(R.color.capturelib_ditto_error_color)
                    .error(R.color.capturelib_ditto_error_color)
                    .transform(com.bumptech.glide.load.resource.bitmap.CenterCrop()).into(ivCover)

            // For example, 720x1280 gives 0.5625. A ratio that is zero, negative or NaN (0/0)
            // fails the check, and the frame keeps its current ratio.
            val aspectRatio = width.toFloat() / height.toFloat()
            if (aspectRatio > 0) {
                lytInner.setAspectRatio(aspectRatio)
            }
        }
    }

}
