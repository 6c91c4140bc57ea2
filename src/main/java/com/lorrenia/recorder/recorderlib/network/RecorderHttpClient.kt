/*
 * Builds the ApiService lazily on the first getInstance call and returns that same service
 * afterwards; the class itself has a private constructor.
 */
package com.lorrenia.recorder.recorderlib.network

import com.lorrenia.framework.App
import com.lorrenia.framework.network.RetrofitFactory

/**
 * The client of the recorder's server API ([ApiService]).
 */
class RecorderHttpClient private constructor() {

    companion object {
        private val service: ApiService by lazy {
            RetrofitFactory.ServiceBuilder(App.INSTANCE).createService(ApiService::class.java)
        }

        @JvmStatic
        fun getInstance(): ApiService = service
    }
}
