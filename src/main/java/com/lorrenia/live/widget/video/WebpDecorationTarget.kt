package com.lorrenia.live.widget.video

import android.graphics.drawable.Drawable
import android.widget.ImageView
import com.bumptech.glide.f.a.f
import com.bumptech.glide.integration.webp.a.k

/**
 * Unlike the main webp target, any drawable type is shown; only k drawables also get a(1) and f().
 */
class WebpDecorationTarget(val decorationView: ImageView?) : f<Any>(decorationView) {

    override fun a(drawable: Any?) {
        showDrawable(drawable as Drawable?)
    }

    protected fun showDrawable(drawable: Drawable?) {
        drawable?.let {
            if (drawable is k) {
                drawable.a(1)
                drawable.f()
            }
            decorationView?.setImageDrawable(drawable)
        }
    }
}
