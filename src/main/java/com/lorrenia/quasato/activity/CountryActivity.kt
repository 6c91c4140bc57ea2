package com.lorrenia.quasato.activity

import android.view.View
import com.lorrenia.quasato.QuasaToApplication
import com.lorrenia.quasato.country.CountryAdapter
import com.lorrenia.quasato.country.CountryBasePresenter
import com.lorrenia.quasato.country.CountryContract
import com.lorrenia.quasato.country.CountryItem
import com.lorrenia.quasato.country.CountryUtils
import com.lorrenia.framework.utils.rx.RxBus
import com.lorrenia.quasato.discover.model.NameCodePair

/**
 * Lets the user choose the country of the account: the choice is sent to the server, stored, and
 * the config of the new country is fetched (CountryBasePresenter). Opened with regions (a chart
 * page picking its region), it hands the choice back to that page instead (a NameCodePair on the
 * bus) and leaves the account's country as it is.
 */
open class CountryActivity : BaseCountrySelectActivity() {

    override fun createPresenter(): CountryContract.Presenter = CountryBasePresenter()

    override fun onCountryCodeFetched() {
        loadingView.visibility = View.GONE
        val countries = CountryUtils.getCountryMap(QuasaToApplication.getAppContext())
                .map { (code, name) -> CountryItem(code, 0, name) }
        adapter = CountryAdapter(countries) {
            if (regionBean != null) {
                RxBus.getInstance().post(NameCodePair(CountryUtils.getName(it.code), it.code ?: ""))
                finish()
            } else {
                onCountrySelected(it.code)
            }
        }
        mCountryList.layoutManager = layoutManager
        mCountryList.adapter = adapter
    }

    protected open fun onCountrySelected(code: String?) {
        loadingView.visibility = View.VISIBLE
        presenter.updateCountry(code)
    }

    override fun onCountryUpdated() {
        loadingView.visibility = View.GONE
        finish()
    }
}
