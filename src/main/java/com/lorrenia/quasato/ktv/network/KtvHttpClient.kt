package com.lorrenia.quasato.ktv.network

import com.lorrenia.framework.App
import com.lorrenia.framework.network.RetrofitFactory

/**
 * The client of the party-room (KTV) server API.
 */
class KtvHttpClient private constructor() {

    private val service: ApiService by lazy {
        RetrofitFactory.ServiceBuilder(App.INSTANCE).createService(ApiService::class.java)
    }

    fun getApi(): ApiService = service

    companion object {
        @JvmField
        val instance = KtvHttpClient()
    }
}
