package com.lorrenia.framework.url

import android.net.Uri

/**
 * Builds the link of a web page that the app opens: the page's URL with query parameters added.
 */
object UrlBuilder {

    /**
     * Adds each key and value (given in pairs: key, value, key, value ...) to url's query, encoded,
     * after the parameters that it has already. A key without a value is left out.
     */
    @JvmStatic
    fun buildUrl(url: String, vararg keyValues: String?): String {
        val builder = Uri.parse(url).buildUpon()
        var i = 0
        while (i + 1 < keyValues.size) {
            val key = keyValues[i]
            if (!key.isNullOrEmpty()) {
                builder.appendQueryParameter(key, keyValues[i + 1] ?: "")
            }
            i += 2
        }
        return builder.build().toString()
    }
}
