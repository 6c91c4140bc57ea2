package com.lorrenia.quasato.activity

import com.lorrenia.framework.preferences.AppPreferences
import com.lorrenia.quasato.country.CountryContract
import com.lorrenia.quasato.country.CountryProvincePresenter

/**
 * Chooses the country whose billboard the trend page shows: the choice is kept on this device
 * and the trend tabs of that country are fetched (CountryProvincePresenter); the account's own
 * country stays as it is.
 */
class BillBoardCountryActivity : CountryActivity() {

    override fun createPresenter(): CountryContract.Presenter = CountryProvincePresenter()

    override fun onCountrySelected(code: String?) {
        AppPreferences.billBoardCountry = code ?: ""
        super.onCountrySelected(code)
    }
}
