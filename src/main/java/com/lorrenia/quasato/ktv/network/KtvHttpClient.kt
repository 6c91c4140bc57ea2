/*
 * Keeps one shared client whose ApiService is built by RetrofitFactory with the app's context on
 * first use of api, then reused.
 */
package com.lorrenia.quasato.ktv.network

import com.lorrenia.framework.App
import com.lorrenia.framework.network.RetrofitFactory

/**
 * The client of the party-room (KTV) server API.
 */
class KtvHttpClient private constructor() {

    val api: ApiService by lazy {
        RetrofitFactory.ServiceBuilder(App.INSTANCE).createService(ApiService::class.java)
    }

    companion object {
        @JvmField
        val instance = KtvHttpClient()
    }
}
