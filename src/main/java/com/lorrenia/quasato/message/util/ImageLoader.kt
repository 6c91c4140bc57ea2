package com.lorrenia.quasato.message.util

import android.widget.ImageView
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
}
