/*
 * Holds the purchase module's shared network clients: a payment service whose base URL is either a
 * test host or the configured pay URL, a general service, and a network-failure message loaded
 * lazily from resources.
 */
package com.lorrenia.quasato.purchase.network

import com.lorrenia.config.AppConfig
import com.lorrenia.framework.App
import com.lorrenia.framework.network.RetrofitFactory
import com.lorrenia.framework.preferences.AppPreferences
import com.lorrenia.framework.utils.ResourceUtils
import com.lorrenia.quasato.purchase.R
import retrofit2.Retrofit

object PurchaseApi {
    val payUrl2: String
        get() = if (AppPreferences.isPayTestBox)
            "https://pay-test-box.example"
        else
            AppConfig.appConfigData.payUrl

    val net_error_msg: String by lazy {
        ResourceUtils.getString(R.string.purchase_fail_network)
    }

    val payApi: PayApiService = object : RetrofitFactory.ServiceBuilder(App.INSTANCE) {
        override fun configureRetrofit(builder: Retrofit.Builder): Retrofit.Builder {
            super.configureRetrofit(builder)
            // The payUrl2 getter is evaluated when this builder runs, so the host chosen then is
            // the one fixed into the service created below.
            builder.baseUrl(payUrl2)
            return builder
        }
    }.createService(PayApiService::class.java)

    private val api: ApiService = RetrofitFactory.ServiceBuilder(App.INSTANCE).createService(ApiService::class.java)

}
