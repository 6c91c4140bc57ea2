/*
 * Glide target that draws the loaded drawable into an ImageView and keeps a spinner and a retry
 * row in step with the request. Start shows only the spinner, success hides both, and failure
 * shows only the retry row.
 */
package com.lorrenia.quasato.detail.adapter

import android.graphics.drawable.Drawable
import android.view.View
import android.widget.ImageView
import android.widget.LinearLayout
import com.bumptech.glide.request.target.DrawableImageViewTarget
import com.bumptech.glide.request.transition.Transition
import com.lorrenia.common.view.STLoadingView
import com.lorrenia.photoalbum.internal.view.ImageViewTouch

/**
 * Each callback calls super first, so the ImageView still receives the placeholder, resource or
 * error drawable before the extra views change.
 */
class PreviewTarget(private val layout: LinearLayout, private val loading: STLoadingView, private val touch: ImageViewTouch, imageView: ImageView) : DrawableImageViewTarget(imageView) {

    // Loading: hide retry, show the spinner
    override fun onLoadStarted(placeholder: Drawable?) {
        super.onLoadStarted(placeholder)
        layout.visibility = View.GONE
        loading.startLoading()
        loading.visibility = View.VISIBLE
    }

    // Loaded: hide retry and the spinner
    override fun onResourceReady(resource: Drawable, transition: Transition<in Drawable>?) {
        super.onResourceReady(resource, transition)
        layout.visibility = View.GONE
        loading.stopLoading()
        loading.visibility = View.GONE
    }

    // Failed: show retry, hide the spinner
    override fun onLoadFailed(errorDrawable: Drawable?) {
        super.onLoadFailed(errorDrawable)
        layout.visibility = View.VISIBLE
        loading.stopLoading()
        loading.visibility = View.GONE
    }
}
