/*
 * Draws album thumbnails through ImageLoader2. Both load methods build their request from the same
 * options, differing only in still versus animated decoding.
 */
package com.lorrenia.photoalbum.engine.impl

import android.content.Context
import android.graphics.drawable.Drawable
import android.widget.ImageView
import com.bumptech.glide.request.RequestOptions
import com.lorrenia.glidesdk.ImageLoader2
import com.lorrenia.photoalbum.engine.ImageLoader

/**
 * Loads the album's pictures with Glide: still pictures centre-cropped at the asked size, GIFs
 * animated.
 */
class ImageLoaderImpl : ImageLoader {

    override fun loadImage(context: Context, resize: Int, placeholder: Drawable?, imageView: ImageView, path: String?) {
        ImageLoader2.with(context)
            .asBitmap()
            .load(path)
            .apply(options(resize, placeholder))
            .into(imageView)
    }

    override fun loadGif(context: Context, resize: Int, placeholder: Drawable?, imageView: ImageView, path: String?) {
        // asGif keeps the frames, so the GIF plays in the view.
        ImageLoader2.with(context)
            .asGif()
            .load(path)
            .apply(options(resize, placeholder))
            .into(imageView)
    }

    private fun options(resize: Int, placeholder: Drawable?): RequestOptions {
        // centerCrop fills the view and trims the overflow. The placeholder shows until the load
        // finishes.
        var options = RequestOptions().centerCrop().placeholder(placeholder)
        // A positive size decodes a square, such as 135 × 135 for a resize of 135. Zero or less
        // leaves the view's own size.
        if (resize > 0) {
            options = options.override(resize, resize)
        }
        return options
    }
}
