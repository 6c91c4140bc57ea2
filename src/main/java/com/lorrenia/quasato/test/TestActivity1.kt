/*
 * Shows in one text view the base URL that RetrofitFactory reports and the user id and login flag
 * from the injected AppSettings.
 */
package com.lorrenia.quasato.test

import android.os.Bundle
import android.widget.TextView
import com.lorrenia.framework.fragment.BaseActivity
import com.lorrenia.framework.network.RetrofitFactory
import com.lorrenia.quasato.QuasaToApplication
import com.lorrenia.quasato.R
import com.lorrenia.quasato.api.QuasatoApiClient
import com.lorrenia.quasato.common.AppSettings

/**
 * Developer page: the API server this build talks to and the session it holds.
 */
class TestActivity1 : BaseActivity() {

    /**
     * TestActivity1_MembersInjector writes these fields directly, so they cannot be private.
     */
    lateinit var apiClient: QuasatoApiClient
    lateinit var appSettings: AppSettings

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Must run before the text is built, because reading the lateinit appSettings first throws
        // UninitializedPropertyAccessException.
        QuasaToApplication.getAppComponent().injectTestActivity1(this)
        setContentView(R.layout.activity_message_test_info)
        findViewById<TextView>(R.id.tv_test_info).text =
                "Base URL: ${RetrofitFactory.getBaseUrl()}\nUser: ${appSettings.userId}\nLogged in: ${appSettings.isLoggedIn}"
    }
}
