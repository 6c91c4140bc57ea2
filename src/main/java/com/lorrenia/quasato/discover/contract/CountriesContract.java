package com.lorrenia.quasato.discover.contract;

/** The presenter of the country list: it loads the chart countries for its view. */
public interface CountriesContract {
    void onStart();

    void onPause();

    void onDestroy();

    void loadCountries();
}
