/*
 * Holds each request's thread for a fixed ten seconds before it proceeds, but only after
 * setEnabled(true); it is off by default.
 */
package com.lorrenia.framework.network.interceptor

import okhttp3.Interceptor
import okhttp3.Response

class DelayInterceptor : Interceptor {
    private var enabled = false
    private var delayMillis = 1000L * 10

    fun setEnabled(enabled: Boolean) {
        this.enabled = enabled
    }

    override fun intercept(chain: Interceptor.Chain): Response {
        if (enabled) {
            Thread.sleep(delayMillis)
        }
        return chain.proceed(chain.request())
    }

}
