package com.lorrenia.photoalbum.engine

import android.content.Context
import android.graphics.drawable.Drawable
import android.widget.ImageView

/**
 * Loads the album's pictures into its views. [resize] is the edge, in pixels, that the picture is
 * decoded at (0 or less: the view's own size).
 */
interface ImageLoader {
    fun loadImage(context: Context, resize: Int, placeholder: Drawable?, imageView: ImageView, path: String?)

    /**
     * Like [loadImage], but plays an animated GIF.
     */
    fun loadGif(context: Context, resize: Int, placeholder: Drawable?, imageView: ImageView, path: String?)
}
