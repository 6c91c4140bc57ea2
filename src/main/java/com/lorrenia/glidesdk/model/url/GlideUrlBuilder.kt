package com.lorrenia.glidesdk.model.url

import android.net.Uri

/**
 * Image addresses that ask the image server for a picture no wider than the given width, so that a
 * list or splash does not download more pixels than it shows.
 */
object GlideUrlBuilder {

    const val WIDTH_PARAMETER = "w"

    /**
     * Adds the width to an http(s) address; other addresses (local files, resources) and widths of
     * 0 or less are left as they are.
     */
    @JvmStatic
    @JvmOverloads
    fun build(url: String?, width: Int = 0): String {
        if (url.isNullOrEmpty() || width <= 0 || !(url.startsWith("http://") || url.startsWith("https://"))) {
            return url ?: ""
        }
        return Uri.parse(url).buildUpon().appendQueryParameter(WIDTH_PARAMETER, width.toString()).build().toString()
    }
}
