/*
 * Declares the callbacks a country picker receives: its loading state, the loaded continent groups
 * of countries, and an error message or an error state.
 */
package com.lorrenia.quasato.discover.contract;

import com.lorrenia.quasato.discover.bean.CountriesBean;

import java.util.List;

/** The country picker screen. */
public interface LocationView {
    void setPresenter(Object presenter);

    void onLoadingChanged(boolean loading);

    void onCountriesLoaded(List<CountriesBean> list);

    void showLoading();

    void hideLoading();

    void showCountries(List<CountriesBean> countries);

    void showError(String error);

    void showErrorState();
}
