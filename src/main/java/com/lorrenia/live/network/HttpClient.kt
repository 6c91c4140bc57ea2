package com.lorrenia.live.network

import com.lorrenia.framework.App
import com.lorrenia.framework.network.RetrofitFactory

/**
 * HTTP Client for live gift functionality
 */
object HttpClient {

    /**
     * Built on first read of API, so App.INSTANCE must be set before then.
     */
    private val apiLazy = lazy {
        // Kotlin lazy is synchronized by default, so all threads share one service instance.
        RetrofitFactory
                .ServiceBuilder(App.INSTANCE)
                .createService(ApiService::class.java)
    }

    /**
     * Lazily created API service
     */
    val API: ApiService by apiLazy
}
