/*
 * Creates the Retrofit ApiService on the first read of api4, then reuses it.
 */
package com.lorrenia.voicex.network

import com.lorrenia.framework.App
import com.lorrenia.framework.network.RetrofitFactory

object ApiProvider {

  val api4: ApiService by lazy {
    RetrofitFactory.ServiceBuilder(App.INSTANCE).createService(ApiService::class.java)
  }
}
