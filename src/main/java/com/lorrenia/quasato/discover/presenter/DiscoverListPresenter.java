/*
 * Presents a paged chart list of items of type E in one of two modes chosen by the constructor.
 * Seeded with a ChartItem, it shows that chart's first page at once and fetches the page at its
 * nextUrl. Built from a ChartRequest, it fetches page 1 of the chart that request describes. In
 * both modes nextKey holds the next page URL that loadMore follows, and items is the one
 * accumulated list handed to the view; setFilter moves a seeded presenter into the request mode.
 */
package com.lorrenia.quasato.discover.presenter;

import io.reactivex.disposables.CompositeDisposable;

import android.text.TextUtils;

import com.lorrenia.framework.network.kit.ApiSubscriber;
import com.lorrenia.framework.utils.rx.RxCache;
import com.lorrenia.quasato.QuasaToApplication;
import com.lorrenia.quasato.api.QuasatoApiClient;
import com.lorrenia.quasato.bean.RegionsBean;
import com.lorrenia.quasato.discover.contract.ChartContract.ChartPresenter;
import com.lorrenia.quasato.discover.contract.ChartContract.ChartView;
import com.lorrenia.quasato.discover.mapper.ChartMapper;
import com.lorrenia.quasato.discover.chart.ChartItem;
import com.lorrenia.quasato.discover.chart.ChartRequest;

import java.util.ArrayList;
import java.util.List;

public class DiscoverListPresenter<E> implements ChartPresenter {
    private final String tag = getClass().getSimpleName();
    /**
     * Set after the first onStart so loadData runs once per presenter instance, not on every
     * return to the screen.
     */
    private boolean loaded = false;
    private QuasatoApiClient api;
    private CompositeDisposable disposables;
    private List<E> items;
    private ChartView<E> view;
    /**
     * The chart the list came from; its title and subtitle feed restoreCache, and the filtered and
     * channel loads replace it with their latest response.
     */
    private ChartItem<E> response;
    private ChartRequest filter;
    /**
     * URL of the following page from the latest response; empty or null stops loadMore.
     */
    private String nextKey;

    public DiscoverListPresenter(ChartView<E> view, ChartItem<E> response) {
        api = QuasaToApplication.getAppComponent().getApiClient();
        disposables = new CompositeDisposable();
        items = new ArrayList<>();
        // The seed chart's list must be non-null here, since addAll throws on a null collection.
        items.addAll(response.list);
        this.view = view;
        this.response = response;
    }

    public DiscoverListPresenter(ChartView<E> view, ChartRequest filter) {
        this.view = view;
        this.filter = filter;
        api = QuasaToApplication.getAppComponent().getApiClient();
        disposables = new CompositeDisposable();
        items = new ArrayList<>();
    }

    @Override
    public void onStart() {
        if (!loaded) {
            loadData();
            loaded = true;
        }
    }

    @Override
    public void onDestroy() {
        disposables.clear();
    }

    @Override
    public void restoreCache() {
        if (response != null) {
            view.showChartInfo(response.title, response.subtitle);
        }
    }

    public void loadData() {
        // The filter wins when both are set; with neither, nothing is loaded.
        if (filter != null) {
            loadFiltered();
        } else if (response != null) {
            loadFromUrl();
        }
    }

    private void loadFromUrl() {
        ApiSubscriber<ChartItem<E>> subscriber = new ApiSubscriber<ChartItem<E>>() {
            @Override
            public void onData(ChartItem<E> response) {
                nextKey = response.nextUrl;
                // The list is rebuilt as the seed page followed by the fetched page, so running
                // this again does not duplicate entries.
                items.clear();
                items.addAll(DiscoverListPresenter.this.response.list);
                if (response.list != null) {
                    items.addAll(response.list);
                }
            }

            @Override
            public void onNetworkError() {

            }

            @Override
            public void showError(int errorCode, String error) {

            }

            @Override
            public void onFinish() {
                // Showing items in onFinish means a failed request still leaves the seed page on
                // screen, since the error callbacks do nothing.
                view.showItems(items);
                view.hideLoading();
            }
        };
        view.showItems(items);
        // A seed chart without a nextUrl has only one page, so loading ends without a request.
        if (!TextUtils.isEmpty(response.nextUrl)) {
            api.fetchChartByUrl(response.nextUrl, subscriber, new ChartMapper());
            disposables.add(subscriber.getDisposable());
        } else {
            view.hideLoading();
        }
    }

    private void loadFiltered() {
        ApiSubscriber<ChartItem<E>> subscriber = new ApiSubscriber<ChartItem<E>>() {
            @Override
            public void onData(ChartItem<E> response) {
                nextKey = response.nextUrl;
                DiscoverListPresenter.this.response = response;
                if (response.list != null) {
                    items.addAll(response.list);
                    view.showItems(items);
                } else {
                    view.showEmpty();
                }
            }

            @Override
            public void onNetworkError() {
                view.showEmpty();
            }

            @Override
            public void showError(int errorCode, String error) {
                view.showApiError(errorCode, error);
            }

            @Override
            public void onFinish() {
                view.hideLoading();
            }
        };
        view.showLoading();
        // The old list is cleared and shown empty before the request, so results for an earlier
        // country never mix with the new ones.
        items.clear();
        view.showItems(items);
        api.fetchChart(filter.getType(), filter.getCountry(), filter.getName(), 1, subscriber, new ChartMapper());
        disposables.add(subscriber.getDisposable());
    }

    @Override
    public void setFilter(String country) {
        // Choosing the country already in use does nothing; TextUtils.equals also treats two nulls
        // as equal.
        if (filter != null && TextUtils.equals(country, filter.getCountry()))
            return;
        if (filter == null) {
            // A seeded presenter has no filter yet, so one is built from the seed chart's type and
            // name with the chosen country, switching later loads to the request mode.
            filter = new ChartRequest(response.chartType, response.name, country, null);
        } else {
            filter.setCountry(country);
        }
        loadFiltered();
    }

    @Override
    public void loadMore() {
        if (TextUtils.isEmpty(nextKey)) {
            view.finishLoadMore(true);
            return;
        }

        ApiSubscriber<ChartItem<E>> subscriber = new ApiSubscriber<ChartItem<E>>() {
            @Override
            public void onData(ChartItem<E> response) {
                nextKey = response.nextUrl;
                if (response.list != null) {
                    items.addAll(response.list);
                    view.showItems(items);
                }
                if (!TextUtils.isEmpty(nextKey)) {
                    view.finishLoadMore(true);
                } else {
                    view.finishLoadMore(false);
                }
            }

            @Override
            public void onNetworkError() {
                view.finishLoadMore(true);
            }

            @Override
            public void showError(int errorCode, String error) {
                view.finishLoadMore(true);
            }

            @Override
            public void onFinish() {
                // Tells the view whether a next page URL is still held once the request ends,
                // whatever its outcome.
                view.finishLoadMore(!TextUtils.isEmpty(nextKey));
            }
        };
        api.fetchChartByUrl(nextKey, subscriber, new ChartMapper());
        disposables.add(subscriber.getDisposable());
    }

    public void loadRegions(String country) {
        ApiSubscriber<RegionsBean> subscriber = new ApiSubscriber<RegionsBean>() {
            @Override
            public void onData(RegionsBean response) {
                view.showRegions(response);
            }

            @Override
            public void onNetworkError() {
            }

            @Override
            public void showError(int errorCode, String error) {
            }

            @Override
            public void onFinish() {
                view.onRegionsLoaded();
            }
        };

        // Regions are fetched as one object and sent through the pass-through cache transformer
        // before reaching the subscriber.
        api.fetchRegions().compose(RxCache.<RegionsBean>passThroughTransformer())
                .subscribe(subscriber);
        disposables.add(subscriber.getDisposable());
    }

    public void loadChannel(String country) {
        ApiSubscriber<ChartItem<E>> subscriber = new ApiSubscriber<ChartItem<E>>() {

            @Override
            public void onData(ChartItem<E> response) {
                view.showChannel(response.name);
                nextKey = response.nextUrl;
                // As in loadFiltered, the channel response becomes the current chart and its
                // nextUrl drives loadMore.
                DiscoverListPresenter.this.response = response;
                if (response.list != null) {
                    items.addAll(response.list);
                    view.showItems(items);
                } else {
                    view.showEmpty();
                }
            }

            @Override
            public void onNetworkError() {
                view.showEmpty();
            }

            @Override
            public void showError(int errorCode, String error) {
                view.showApiError(errorCode, error);
            }

            @Override
            public void onFinish() {
                view.hideLoading();
            }
        };
        view.showLoading();
        items.clear();
        view.showItems(items);
        api.fetchRegionsChart(country, subscriber, new ChartMapper());
        disposables.add(subscriber.getDisposable());
    }

}
