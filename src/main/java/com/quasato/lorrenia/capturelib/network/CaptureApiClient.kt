package com.quasato.lorrenia.capturelib.network

import com.lorrenia.framework.App
import com.lorrenia.framework.network.RetrofitFactory

/**
 * The capture library's API client: one [ApiService] on the app's HTTP client, built on first use.
 */
class CaptureApiClient private constructor() {

    private val apiService: ApiService by lazy {
        RetrofitFactory.ServiceBuilder(App.INSTANCE).createService(ApiService::class.java)
    }

    fun service(): ApiService = apiService

    companion object {
        @JvmStatic
        val instance: CaptureApiClient by lazy { CaptureApiClient() }
    }
}
