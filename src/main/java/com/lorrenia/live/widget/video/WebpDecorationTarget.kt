package com.lorrenia.live.widget.video

import android.graphics.drawable.Drawable
import android.widget.ImageView
import com.bumptech.glide.integration.webp.decoder.WebpDrawable
import com.bumptech.glide.request.target.ImageViewTarget

/**
 * Unlike the main webp target, any drawable type is shown; only WebpDrawables also get setLoopCount(1) and start().
 */
class WebpDecorationTarget(val decorationView: ImageView?) : ImageViewTarget<Drawable>(decorationView) {

    override fun setResource(drawable: Drawable?) {
        showDrawable(drawable)
    }

    protected fun showDrawable(drawable: Drawable?) {
        drawable?.let {
            if (drawable is WebpDrawable) {
                drawable.loopCount = 1
                drawable.start()
            }
            decorationView?.setImageDrawable(drawable)
        }
    }
}
