package com.lorrenia.framework.network.kit

import com.lorrenia.framework.utils.Logger2
import okhttp3.Interceptor
import okhttp3.OkHttpClient

/**
 * Debug builds only: logs every request that a client sends and how it was answered.
 */
object DebugNetworkConfigurer {

    private const val TAG = "DebugNetwork"

    @JvmStatic
    fun configure(builder: OkHttpClient.Builder) {
        builder.addNetworkInterceptor(Interceptor { chain ->
            val request = chain.request()
            val start = System.currentTimeMillis()
            Logger2.debug(TAG, "--> ${request.method()} ${request.url()}")
            val response = chain.proceed(request)
            Logger2.debug(TAG, "<-- ${response.code()} ${request.url()} (${System.currentTimeMillis() - start} ms)")
            response
        })
    }
}
