package com.lorrenia.quasato.online.network

import android.content.Context
import com.lorrenia.framework.App
import com.lorrenia.framework.network.RetrofitFactory

/**
 * The online rooms' API client, built on first use (App.INSTANCE must be set by then).
 */
object HttpClient {
    val api: ApiService by lazy {
        RetrofitFactory.ServiceBuilder(App.INSTANCE as Context).createService(ApiService::class.java)
    }
}
