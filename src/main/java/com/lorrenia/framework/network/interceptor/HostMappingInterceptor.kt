package com.lorrenia.framework.network.interceptor

import com.lorrenia.framework.utils.Logger
import okhttp3.Interceptor
import okhttp3.Response
import java.util.concurrent.ConcurrentHashMap

/**
 * Hosts with no entry in hostMap pass through unchanged.
 */
class HostMappingInterceptor : Interceptor {
    private val hostMap = ConcurrentHashMap<String, String>()

    override fun intercept(chain: Interceptor.Chain): Response {
        val requestBuilder = chain.request().newBuilder()
        val originHost =  chain.request().url().host()
        val originUrl = chain.request().url().toString()
        Logger.e("NetQ host[$originHost]='${hostMap[originHost]}")
        hostMap[originHost]?.let {
            // The replace runs on the whole URL text. The Host header keeps the original name for
            // the server.
            requestBuilder.url(originUrl.replace(originHost, it))
            Logger.e("change host to ${originUrl.replace(originHost, it)}")
            requestBuilder.addHeader("Host", originHost)
        }
        return chain.proceed(requestBuilder.build())
    }
}
