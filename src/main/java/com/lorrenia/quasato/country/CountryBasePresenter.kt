/*
 * Reads and updates the user's country through the API client, saves the results into
 * UserPreferences and notifies View2. loadCountryCode stores the server's location code when it is
 * non-empty. updateCountry, on success, saves the chosen code, starts a config refresh and
 * notifies the view. Every error handler is empty, so a failed update never calls
 * onCountryUpdated.
 */
package com.lorrenia.quasato.country

import android.text.TextUtils
import com.lorrenia.framework.network.converter.EmptyResponse
import com.lorrenia.framework.network.kit.ApiSubscriber
import com.lorrenia.quasato.QuasaToApplication
import com.lorrenia.quasato.api.HttpClient
import com.lorrenia.quasato.config.ConfigManager
import com.lorrenia.quasato.api.ApiCallbackBase
import com.lorrenia.quasato.bean.ConfigBean
import com.lorrenia.quasato.util.AppConfigManager
import com.lorrenia.quasato.user.UserPreferences

open class CountryBasePresenter : CountryContract.Presenter() {

    /**
     * The lazy delegate means the application component is looked up on the first request rather
     * than at construction.
     */
    val httpClient: HttpClient by lazy { QuasaToApplication.getApplicationComponent().getApi() }

    override fun getViewClass(): Class<*> = CountryContract.View2::class.java

    override fun loadCountryCode() {
        httpClient.fetchCountryOfLocation("", object : ApiSubscriber<CountryCodeModel>() {
            override fun showError(code: Int, errorMessage: String?) {}
            override fun onNetworkError() {}

            override fun onSuccess(data: CountryCodeModel) {
                if (!TextUtils.isEmpty(data.localCountryCode))
                    // The non-null assertion cannot fail here, because TextUtils.isEmpty returns
                    // true for null.
                    UserPreferences.countryOfLoc = data.localCountryCode!!
            }

            override fun onFinish() {
                // The view is notified from onFinish rather than onSuccess, so it hears of
                // completion even when an empty code left preferences unchanged.
                view?.onCountryCodeFetched()
            }
        })
    }

    override fun updateCountry(countryCode: String?) {
        httpClient.updateCountry(CountryCodeRequest(countryCode), object : ApiSubscriber<EmptyResponse>() {
            override fun showError(code: Int, errorMessage: String?) {
            }

            override fun onFinish() {
            }

            override fun onSuccess(data: EmptyResponse) {
                // A null countryCode leaves the stored code as it was, but the config refresh and
                // the view notification still happen.
                if (countryCode != null) UserPreferences.countryCode = countryCode
                ConfigManager.fetchConfig(object : ApiCallbackBase<ConfigBean>() {
                    override fun onSuccess(data: ConfigBean) = AppConfigManager.applyConfig(data)
                    override fun onError(errMsg: String) = Unit
                })
                // The view is told right after fetchConfig starts, before the new config has been
                // applied.
                view?.onCountryUpdated()
            }

            override fun onNetworkError() {
            }

        })
    }
}
