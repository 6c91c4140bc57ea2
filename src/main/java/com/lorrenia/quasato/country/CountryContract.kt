/*
 * MVP contract pairing the View2 callbacks with Presenter operations. A loaded country code
 * triggers onCountryCodeFetched, and a country update triggers onCountryUpdated.
 */
package com.lorrenia.quasato.country

import com.lorrenia.framework.fragment.mvp.BasePresenter
import com.lorrenia.framework.fragment.mvp.MvpView

class CountryContract{
    interface View2 : MvpView {
        fun onCountryCodeFetched()
        fun onCountryUpdated()
    }

    abstract class Presenter : BasePresenter<View2>() {
        abstract fun updateCountry(countryCode: String?)
        abstract fun loadCountryCode()
    }
}
