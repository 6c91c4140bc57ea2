/*
 * Lazily builds one shared ApiService through RetrofitFactory the first time api is read.
 */
package com.lorrenia.quasato.user.network

import com.lorrenia.framework.App
import com.lorrenia.framework.network.RetrofitFactory

object ApiServiceHolder {

    val api: ApiService by lazy { RetrofitFactory.ServiceBuilder(App.INSTANCE).createService(ApiService::class.java) }
}
