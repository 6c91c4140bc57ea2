package com.lorrenia.quasato.detail.adapter

import android.graphics.drawable.Drawable
import android.view.View
import android.widget.ImageView
import android.widget.LinearLayout
import com.bumptech.glide.f.a.e
import com.bumptech.glide.f.b.d_2
import com.lorrenia.common.view.STLoadingView
import com.lorrenia.photoalbum.internal.view.ImageViewTouch

/**
 * Mirrors each load state onto the retry layout and the spinner. There is one instance per load
 * attempt.
 */
class PreviewTarget(private val layout: LinearLayout, private val loading: STLoadingView, private val touch: ImageViewTouch, imageView: ImageView) : e(imageView) {

    // Loading: hide retry, show the spinner
    override fun b(placeholder: Drawable?) {
        super.b(placeholder)
        layout.visibility = View.GONE
        loading.a()
        loading.visibility = View.VISIBLE
    }

    // Loaded: hide retry and the spinner
    override fun a(resource: Drawable, transition: d_2<in Drawable>?) {
        super.a(resource, transition)
        layout.visibility = View.GONE
        loading.b()
        loading.visibility = View.GONE
    }

    // Failed: show retry, hide the spinner
    override fun c(errorDrawable: Drawable?) {
        super.c(errorDrawable)
        // The visible retry layout is what the user taps to rerun loadImage for this page.
        layout.visibility = View.VISIBLE
        loading.b()
        loading.visibility = View.GONE
    }
}
