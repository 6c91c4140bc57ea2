/*
 * Rewrites each outgoing request's URL by deleting one fixed placeholder path segment, then passes
 * the request down the OkHttp chain.
 */
package com.lorrenia.chatlib.network

import okhttp3.Interceptor
import okhttp3.Request
import okhttp3.Response

/**
 * 请求的时候可以用 {language}，{density}，{flavor} 占位符，在拦截器中把含占位符的路径从 url 中去掉。
 */

class UrlPlaceholderInterceptor : Interceptor {

    private val languagePlaceholder = "%7Blanguage%7D"
    private val densityPlaceholder = "%7Bdensity%7D"
    private val flavorPlaceholder = "%7Bflavor%7D"

    /**
     * This only matches when all three placeholders are still unfilled and percent-encoded, as
     * they appear in the URL's string form. For example,
     * .../api/v17/android/%7Bflavor%7D/%7Blanguage%7D/phone/%7Bdensity%7D/chat becomes .../chat. A
     * URL with any placeholder filled in is left unchanged.
     */
    private val pathTemplate =
        "/api/v17/android/" + flavorPlaceholder + "/" + languagePlaceholder + "/phone/" + densityPlaceholder

    override fun intercept(chain: Interceptor.Chain): Response {
        var request: Request = chain.request()
        val requestBuilder = request.newBuilder()
        val url = request.url().toString()

        request = requestBuilder
            .url(replacePlaceholders(url))
            .build()

        return chain.proceed(request)
    }

    private fun replacePlaceholders(url: String): String {
        return url.replace(pathTemplate, "")
    }
}
