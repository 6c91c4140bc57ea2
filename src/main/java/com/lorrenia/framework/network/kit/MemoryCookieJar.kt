/*
 * Keeps cookies in memory per host name, shared across all instances through a synchronized map.
 * Each save replaces that host's whole list rather than merging it.
 */
package com.lorrenia.framework.network.kit

import okhttp3.Cookie
import okhttp3.CookieJar
import okhttp3.HttpUrl
import java.util.Collections

class MemoryCookieJar : CookieJar {
    companion object {
        private var cookieStore: MutableMap<String, List<Cookie>> = Collections.synchronizedMap(HashMap())
    }
    override fun loadForRequest(url: HttpUrl?): List<Cookie> {
        // A null url gives the key "null", so it matches whatever was saved for a null url.
        val cookies = cookieStore[url?.host().toString()]
        return cookies ?: Collections.emptyList()
    }

    override fun saveFromResponse(url: HttpUrl?, cookies: List<Cookie>) {
        cookieStore[url?.host().toString()] = cookies
    }
}
