/*
 * Exposes one ApiService that RetrofitFactory builds from the App instance on the first read of
 * API and reuses after that.
 */
package com.lorrenia.chatlib.network

import com.lorrenia.framework.App
import com.lorrenia.framework.network.RetrofitFactory

object ChatApiHolder {
    private val apiDelegate: Lazy<ApiService> = lazy {
        RetrofitFactory.ServiceBuilder(App.INSTANCE).createService(ApiService::class.java)
    }

    val API: ApiService
            get() {
                return apiDelegate.value
            }
}
