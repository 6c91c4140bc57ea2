package com.lorrenia.live.image

import android.widget.ImageView
import com.lorrenia.glidesdk.ImageLoader2

/**
 * Loads a picture of the live screens (a gift, an icon) into an image view; [placeholder], where given,
 * shows while it loads and when it fails.
 */
object ImageLoader {

    @JvmStatic
    @JvmOverloads
    fun load(imageView: ImageView?, url: String?, placeholder: Int = 0) {
        imageView ?: return
        if (url.isNullOrEmpty()) {
            if (placeholder != 0) imageView.setImageResource(placeholder) else imageView.setImageDrawable(null)
            return
        }
        var request = ImageLoader2.with(imageView).load(url)
        if (placeholder != 0) request = request.placeholder(placeholder).error(placeholder)
        request.into(imageView)
    }

    @JvmStatic
    fun loadImage(imageView: ImageView?, url: String?) = load(imageView, url)
}
