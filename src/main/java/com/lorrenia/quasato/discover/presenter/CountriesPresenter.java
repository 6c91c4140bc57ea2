/*
 * Loads the chart countries grouped under titled sections and lets the view filter them by name.
 * loadCountries runs the request on an IO thread and delivers the callbacks on the main thread,
 * replacing the contents of the single countries list it keeps. filterCountries then builds
 * filtered copies from that list without changing it. onStart reloads every time, and onDestroy
 * clears all pending requests.
 */
package com.lorrenia.quasato.discover.presenter;

import io.reactivex.disposables.CompositeDisposable;
import io.reactivex.schedulers.Schedulers;
import io.reactivex.android.schedulers.AndroidSchedulers;

import android.text.TextUtils;

import com.lorrenia.framework.network.kit.ApiSubscriber;
import com.lorrenia.quasato.QuasaToApplication;
import com.lorrenia.quasato.api.QuasatoApiClient;
import com.lorrenia.quasato.discover.bean.CountriesBean;
import com.lorrenia.quasato.discover.bean.CountryBean;
import com.lorrenia.quasato.discover.contract.CountriesContract;
import com.lorrenia.quasato.discover.contract.LocationView;

import java.util.ArrayList;
import java.util.List;

public class CountriesPresenter implements CountriesContract {
    private final String tag = getClass().getSimpleName();
    private QuasatoApiClient apiService;
    private CompositeDisposable disposables;
    private LocationView view;
    private List<CountriesBean> countries;

    public CountriesPresenter(LocationView view) {
        this.view = view;
        apiService = QuasaToApplication.getAppComponent().getApiClient();
        disposables = new CompositeDisposable();
        countries = new ArrayList<>();
    }

    @Override
    public void onStart() {
        loadCountries();
    }

    @Override
    public void onPause() {

    }

    @Override
    public void onDestroy() {
        disposables.clear();
    }

    @Override
    public void loadCountries() {
        view.showLoading();
        ApiSubscriber<List<CountriesBean>> subscriber = new ApiSubscriber<List<CountriesBean>>() {

            @Override
            public void onData(List<CountriesBean> response) {
                // Clearing first keeps a reload from duplicating entries, and the list object
                // stays the same one the view was given before.
                countries.clear();
                countries.addAll(response);
                view.showCountries(countries);
            }

            @Override
            public void onNetworkError() {
                view.showErrorState();
            }

            @Override
            public void showError(int errorCode, String error) {
                view.showError(error);
            }

            @Override
            public void onFinish() {
                view.hideLoading();
            }
        };
        // The scheduler calls put the network work on the IO pool and the callbacks on the Android
        // main thread, where the view may be touched.
        apiService.fetchChartCountries()
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(subscriber);
        disposables.add(subscriber.getDisposable());
    }

    public void filterCountries(String filter) {
        // A null or empty filter restores the full list as loaded.
        if (TextUtils.isEmpty(filter)) {
            view.showCountries(countries);
        } else {
            List<CountriesBean> result = new ArrayList<>();
            for (CountriesBean continent : countries) {
                // current is the filtered copy of this section, created on its first match, so
                // sections with no matching country are left out of the result.
                CountriesBean current = null;
                for (CountryBean country : continent.countries) {
                    // Matching is a case-insensitive substring test: filter "ia" keeps India and
                    // Malaysia from a section listing India, Japan and Malaysia, in that order.
                    if (country.name.toLowerCase().contains(filter.toLowerCase())) {
                        if (current == null) {
                            current = new CountriesBean();
                            current.title = continent.title;
                            current.countries = new ArrayList<>();
                            current.countries.add(country);
                            result.add(current);
                        } else {
                            current.countries.add(country);
                        }
                    }
                }
            }
            view.showCountries(result);
        }
    }
}
