/*
 * A Glide target that puts failures, placeholders and loaded images into the view's background. It
 * exposes that background through Transition.ViewAdapter so transitions can read and replace it,
 * and starts a loaded drawable that is Animatable.
 */
package com.lorrenia.glidesdk.target

import android.graphics.drawable.Animatable
import android.graphics.drawable.Drawable
import android.view.View
import com.bumptech.glide.request.target.CustomViewTarget
import com.bumptech.glide.request.transition.Transition

/**
 * Shows the loaded drawable as the view's background.
 */
class DrawableViewTarget(view: View) : CustomViewTarget<View, Drawable>(view), Transition.ViewAdapter {

    private var animatable: Animatable? = null

    override fun onLoadFailed(errorDrawable: Drawable?) {
        applyToView(errorDrawable)
    }

    override fun onResourceCleared(placeholder: Drawable?) {
        applyToView(placeholder)
    }

    override fun onResourceReady(resource: Drawable, transition: Transition<in Drawable>?) {
        // If there is no transition or it declines, the drawable is set here; otherwise the
        // transition sets it through setDrawable and only the animation is started.
        if (transition == null || !transition.transition(resource, this)) {
            showResource(resource)
        } else {
            startAnimation(resource)
        }
    }

    override fun getCurrentDrawable(): Drawable? = view.background

    override fun setDrawable(drawable: Drawable?) {
        view.background = drawable
    }

    private fun applyToView(drawable: Drawable?) {
        view.background = drawable
    }

    private fun showResource(resource: Drawable) {
        applyToView(resource)
        startAnimation(resource)
    }

    private fun startAnimation(resource: Drawable) {
        // A drawable that is not Animatable resets this to null.
        animatable = resource as? Animatable
        animatable?.start()
    }
}
