package com.lorrenia.quasato.country

import com.lorrenia.framework.network.kit.ApiSubscriber
import com.lorrenia.framework.utils.Gsons
import com.lorrenia.framework.utils.rx.RxBus
import com.lorrenia.framework.utils.rx.RxCache
import com.lorrenia.quasato.event.EmptyMarkerEvent
import com.lorrenia.quasato.trend.tabchannel.TrendTabChannel
import com.lorrenia.quasato.user.UserPreferences

/**
 * Replaces the base update with a province flow. It fetches trend tabs for the code and caches the
 * response under "trend_tabs", then stores the province data in UserPreferences.
 */
class CountryProvincePresenter : CountryBasePresenter() {
    override fun updateCountry(countryCode: String?) {
        httpClient.fetchTrendTabs(countryCode)
                .compose(RxCache.saveTransformer("trend_tabs"))
                .compose(RxCache.passThroughTransformer())
                .subscribe(object : ApiSubscriber<TrendTabChannel>() {
                    override fun showError(code: Int, errorMessage: String?) {
                    }

                    // onFinish posts a sticky EmptyMarkerEvent and then notifies the view, whether
                    // or not onSuccess stored any province data. A sticky post means later
                    // subscribers still receive the event.
                    override fun onFinish() {
                        RxBus.getInstance().postSticky(EmptyMarkerEvent())
                        view?.onCountryUpdated()
                    }

                    override fun onSuccess(data: TrendTabChannel) {
                        // A missing default province is stored as an empty string.
                        val defaultProvinceCode = data?.defaultProvinceCode ?: ""
                        UserPreferences.defaultProvinceCode = defaultProvinceCode
                        // The selected province is cleared every time a new tab list arrives.
                        UserPreferences.provinceCode = ""
                        // The province list is stored as JSON text produced by the default Gson
                        // instance.
                        val toJson = Gsons.defaultGson().toJson(data?.inProvinceList)
                        UserPreferences.inProvinceList = toJson
                    }

                    override fun onNetworkError() {
                    }

                });
    }
}
