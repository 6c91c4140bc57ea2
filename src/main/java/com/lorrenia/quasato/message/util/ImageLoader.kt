package com.lorrenia.quasato.message.util

import android.content.Context
import android.widget.ImageView
import com.lorrenia.framework.utils.UrlRouter
import com.lorrenia.glidesdk.ImageLoader2
import com.lorrenia.quasato.R

/**
 * Images of the message rows.
 */
object ImageLoader {

    /** The sender's avatar; the default avatar while it loads and when there is none. */
    @JvmStatic
    fun loadAvatar(view: ImageView?, url: String?) {
        view ?: return
        ImageLoader2.with(view).load(url)
            .placeholder(R.drawable.user_avatar_default)
            .error(R.drawable.user_avatar_default)
            .into(view)
    }

    /** A recording's or post's cover; the default cover while it loads and when there is none. */
    @JvmStatic
    fun loadCover(view: ImageView?, url: String?) {
        view ?: return
        ImageLoader2.with(view).load(url)
            .placeholder(R.drawable.message_default_cover)
            .error(R.drawable.message_default_cover)
            .into(view)
    }

    @JvmStatic
    fun loadImage(view: ImageView?, url: String?) = loadCover(view, url)

    /** A picture of a message, full screen. */
    @JvmStatic
    fun showImage(context: Context?, url: String?, page: String?, source: String?) {
        if (context == null || url.isNullOrEmpty()) return
        UrlRouter.openUrl(context, url)
    }
}
