/*
 * Loads the discover feed for the user's chart country and shows it. Five seconds after each
 * successful load, it checks the feed for a friend chart and logs an invite event. refresh and
 * loadMore both send the request through a cache transformer keyed by this class name, and two
 * mappers then turn it into the ListEntity list kept in discoverList. Failures show the last list
 * if there is one and the error state otherwise, and the inner handler reads discoverList when its
 * delayed message arrives.
 */
package com.lorrenia.quasato.discover.presenter;

import io.reactivex.disposables.CompositeDisposable;

import android.os.Handler;
import android.os.Message;

import com.google.gson.reflect.TypeToken;
import com.lorrenia.framework.log.EventLogger;
import com.lorrenia.framework.network.kit.ApiSubscriber;
import com.lorrenia.framework.utils.Logger2;
import com.lorrenia.framework.utils.rx.RxCache;
import com.lorrenia.quasato.QuasaToApplication;
import com.lorrenia.quasato.api.QuasatoApiClient;
import com.lorrenia.quasato.common.AppSettings;
import com.lorrenia.quasato.common.CommonUtils;
import com.lorrenia.quasato.discover.bean.CountryBean;
import com.lorrenia.quasato.discover.bean.DiscoverBean;
import com.lorrenia.quasato.discover.contract.DiscoverContract;
import com.lorrenia.quasato.discover.mapper.DiscoverCoverMapper;
import com.lorrenia.quasato.discover.mapper.DiscoverSectionMapper;
import com.lorrenia.quasato.discover.chart.FriendChartData;
import com.lorrenia.quasato.general.entity.ListEntity;
import com.lorrenia.quasato.general.util.WeakActivityHandler;

import java.lang.reflect.Type;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class DiscoverPresenter implements DiscoverContract.Presenter {
    protected Handler handler;
    protected AppSettings countryManager;
    protected QuasatoApiClient apiService;
    protected CompositeDisposable disposables;
    protected DiscoverContract.View view;
    /**
     * Last list delivered to the view; reset sets it to null, so a following failure shows the
     * error state instead of old content.
     */
    protected List<ListEntity> discoverList;
    private final String tag = getClass().getSimpleName();

    public DiscoverPresenter(DiscoverContract.View view) {
        handler = new DiscoverHandler(this);
        this.view = view;
        countryManager = QuasaToApplication.getAppComponent().getAppSettings();
        apiService = QuasaToApplication.getAppComponent().getApiClient();
        disposables = new CompositeDisposable();
    }

    @Override
    public void onStart() {
    }

    @Override
    public void onDestroy() {
        disposables.clear();
    }

    @Override
    public void reset() {
        discoverList = null;
    }

    @Override
    public void refresh(String from) {
        view.showLoading();
        fetchDiscover(from);
    }

    @Override
    public void onRetry() {
        // Retry only redisplays what is held, or the error state when nothing is; it issues no
        // request.
        showContentOrEmpty();
    }

    @Override
    public void loadMore(String from) {
        // Identical to refresh: both show loading and fetch with the given from value.
        view.showLoading();
        fetchDiscover(from);
    }

    private void fetchDiscover(String from) {
        CountryBean countryBean = countryManager.getChartCountry();
        // Without a saved chart country, the value from CommonUtils.getDeviceInfo is sent as the
        // country.
        String country = countryBean != null ? countryBean.code : CommonUtils.getDeviceInfo();
        // The anonymous TypeToken subclass keeps the generic type List<DiscoverBean> available at
        // runtime for Gson, which a plain List.class could not carry.
        Type type = new TypeToken<List<DiscoverBean>>() {
        }.getType();
        requestDiscover(country, type, from);
    }

    private void requestDiscover(String country, Type type, String from) {
        // subscribeWith returns the subscriber it was given, so its disposable can be added to the
        // container below.
        ApiSubscriber<List<ListEntity>> subscriber = apiService.fetchDiscover(country, from)
                .compose(RxCache.cacheThenNetworkTransformer("DiscoverPresenter", type))
                .map(new DiscoverCoverMapper())
                .map(new DiscoverSectionMapper())
                .compose(RxCache.passThroughTransformer())
                .subscribeWith(new ApiSubscriber<List<ListEntity>>() {
                    @Override
                    public void onData(List<ListEntity> response) {
                        discoverList = response;
                        view.showDiscoverList(discoverList);
                        // Removing any pending message first keeps only one check queued; each new
                        // result restarts the five-second delay.
                        handler.removeMessages(1);
                        handler.sendEmptyMessageDelayed(1, 5 * 1000);
                    }

                    @Override
                    public void onNetworkError() {
                        showContentOrEmpty();
                        Logger2.d(tag, "onNetError");
                    }

                    @Override
                    public void showError(int errorCode, String error) {
                        showContentOrEmpty();
                        Logger2.d(tag, errorCode + ", " + error);
                    }

                    @Override
                    public void onFinish() {
                        view.onLoadComplete(false);
                        Logger2.d(tag, "onFinish");
                    }
                });
        disposables.add(subscriber.getDisposable());
    }


    private void showContentOrEmpty() {
        if (discoverList == null || discoverList.isEmpty()) {
            view.showError();
        } else {
            view.showDiscoverList(discoverList);
        }
    }


    private static class DiscoverHandler extends WeakActivityHandler<DiscoverPresenter> {

        DiscoverHandler(DiscoverPresenter object) {
            super(object);
        }

        @Override
        protected void handleMessage(Message msg, DiscoverPresenter discoverPresenter) {
            // The presenter argument is checked for null before its list is read.
            if (msg.what == 1) {
                if (discoverPresenter != null) {
                    if (discoverPresenter.discoverList != null && discoverPresenter.discoverList.size() > 0) {
                        for (ListEntity entity : discoverPresenter.discoverList) {
                            // Only the first friend chart entry is examined, because of the break.
                            // It logs an invite event with its item count when it holds fewer than
                            // ten items; for example, nine entries log number 9.
                            if (entity instanceof FriendChartData) {
                                if (entity.list != null && entity.list.size() < 10) {
                                    Map<String, Object> map = new HashMap<>();
                                    map.put("number", entity.list.size());
                                    EventLogger.getInstance().logEvent("discover", "invite", "discover", map);
                                }
                                break;
                            }
                        }
                    }
                }
            }
        }
    }
}
