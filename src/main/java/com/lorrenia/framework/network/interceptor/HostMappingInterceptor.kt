package com.lorrenia.framework.network.interceptor

import com.lorrenia.framework.network.HostMapping
import com.lorrenia.framework.utils.Logger
import okhttp3.Interceptor
import okhttp3.Response

/**
 * Requests for a host that HostMapping maps go to its first address; hosts with no mapping pass
 * through unchanged.
 */
class HostMappingInterceptor : Interceptor {
    private val hostMapping = HostMapping()

    override fun intercept(chain: Interceptor.Chain): Response {
        val requestBuilder = chain.request().newBuilder()
        val originHost =  chain.request().url().host()
        val address = hostMapping.lookup(originHost)?.firstOrNull()
        Logger.e("NetQ host[$originHost]='$address")
        address?.let {
            // Only the host part of the URL is replaced. The Host header keeps the original name for
            // the server.
            val newUrl = chain.request().url().newBuilder().host(it).build()
            requestBuilder.url(newUrl)
            Logger.e("change host to $newUrl")
            requestBuilder.addHeader("Host", originHost)
        }
        return chain.proceed(requestBuilder.build())
    }
}
