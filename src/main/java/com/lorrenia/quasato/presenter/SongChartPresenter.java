/*
 * Loads a song chart chosen by chartId and chartType and shows it as one mixed list of title rows,
 * an expand row, ranked Recordings and, for chartType 2 only, native ads. loadMore() builds the
 * first page: loadChart() picks the request for the chart type, and buildChartResult() numbers the
 * ranks, sets nextCallback and lays out the rows. The first loadMore() uses the cache-reading
 * transformers and later calls use the cache-saving ones. refresh() appends the page named by
 * nextCallback and continues rank numbering from the last shown recording. Ad callbacks insert ads
 * into the same items list and redisplay it.
 */
package com.lorrenia.quasato.presenter;

import android.text.TextUtils;

import com.lorrenia.framework.utils.Logger2;
import com.lorrenia.framework.utils.ResourceUtils;
import com.lorrenia.framework.utils.rx.BaseObserver;
import com.lorrenia.framework.utils.rx.RxCache;
import com.lorrenia.framework.network.kit.ApiSubscriber;
import com.lorrenia.quasato.R;
import com.lorrenia.quasato.QuasaToApplication;
import com.lorrenia.quasato.api.QuasatoApiClient;
import com.lorrenia.quasato.component.FragmentComponent;
import com.lorrenia.quasato.bean.MoreBean;
import com.lorrenia.quasato.bean.RankTitleBean;
import com.lorrenia.quasato.bean.SongChart;
import com.lorrenia.quasato.general.bean.Recordings;
import com.lorrenia.quasato.general.bean.SongBean;
import com.lorrenia.quasato.general.collab.ListContract.ListPresenter;
import com.lorrenia.quasato.general.collab.ListContract.ListView;
import com.lorrenia.quasato.general.collab.ListContract.PagedListView;
import com.lorrenia.quasato.nativead.NativeAdInserter;
import com.lorrenia.quasato.nativead.NativeAdPage;
import com.lorrenia.quasato.user.UserManager;

import java.util.ArrayList;
import java.util.List;

import io.reactivex.Observable;
import io.reactivex.ObservableSource;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.CompositeDisposable;
import io.reactivex.schedulers.Schedulers;
import kotlin.Pair;
import kotlin.Unit;

public class SongChartPresenter implements ListPresenter {
    private static final String TAG = SongChartPresenter.class.getSimpleName();
    QuasatoApiClient api;
    private ListView<Object> view;

    private CompositeDisposable disposables;
    private String chartId;
    /**
     * Takes 0, 1 or 2; loadChart() returns null for any other value, so loadMore() then requests
     * nothing. Only 2 gets ads, and only 0 and 1 get header rows.
     */
    private int chartType;
    /**
     * Paging token set by buildChartResult() and by each refresh() page; when it is empty,
     * refresh() returns before any request.
     */
    private String nextCallback;
    /**
     * The displayed list. loadMore(), refresh() and the ad callbacks all change it in place, so
     * they share one list object.
     */
    private List<Object> items;
    /**
     * Holds at most four recordings from the front of the chartType 0 friend response; buildRows()
     * shows up to three of them plus an expand row.
     */
    private List<Recordings> friendRecordings = new ArrayList<>();

    /**
     * True until the first loadMore() subscriber finishes; it chooses between the cache-reading
     * and cache-saving branches of loadChart().
     */
    private boolean hasMore = true;
    private SongBean selectedSong;

    /**
     * Created only for chartType 2, so every other ad call checks it for null.
     */
    public NativeAdInserter nativeAd;
    private final String adPageKey = NativeAdPage.SONG_DETAIL_PAGE.getKey();

    public SongChartPresenter(String chartId, int chartType, ListView<Object> view) {
        this.chartId = chartId;
        this.chartType = chartType;
        this.view = view;
        disposables = new CompositeDisposable();
        // Injection runs here rather than in start(), so api is set as soon as the presenter
        // exists; start() loads nothing.
        FragmentComponent.builder().appComponent(QuasaToApplication.getAppComponent()).build().inject(this);
        items = new ArrayList<>();

        // 只有合唱榜显示广告
        if (chartType == 2) {
            nativeAd = NativeAdInserter.Factory.createSequential();
            nativeAd.setPage(adPageKey);
        }
    }

    @Override
    public void start() {
        Logger2.debug(TAG, "start");
    }

    @Override
    public void stop() {
        Logger2.debug(TAG, "stop");
        disposables.clear();
    }

    public SongBean getSelectedSong() {
        return selectedSong;
    }

    public void setSelectedSong(SongBean selectedSong) {
        this.selectedSong = selectedSong;
    }

    @Override
    public void refresh() {
        if (TextUtils.isEmpty(nextCallback)) {
            view.setRefreshing3(false);
            return;
        }

        BaseObserver<Pair<SongChart, Integer>> observer = new BaseObserver<Pair<SongChart, Integer>>() {
            @Override
            public void onComplete() {
                view.setRefreshing3(!TextUtils.isEmpty(nextCallback));
            }

            @Override
            public void onError(Throwable e) {
                view.setRefreshing3(true);
            }

            @Override
            public void onNext(Pair<SongChart, Integer> pair) {
                SongChart chart = pair.getFirst();
                nextCallback = chart.callback;
                // Example: if the last Recordings in items has rank 20 and this page holds three,
                // they become 21, 22 and 23. With no Recordings in items, numbering starts at 1.
                int startRank = 0;
                if (items != null) {
                    // 从列表中最后一条录音的排名继续编号
                    for (int i = items.size() - 1; i >= 0; i--) {
                        if (items.get(i) instanceof Recordings) {
                            Recordings recordings = (Recordings) items.get(i);
                            startRank = recordings.singSongRank;
                            break;
                        }
                    }

                    if (chart.recordingList != null) {
                        for (Recordings recordings : chart.recordingList) {
                            recordings.singSongRank = ++startRank;
                        }
                    }
                }

                if (items != null && chart.recordingList != null) {
                    // insertedStart and insertedCount describe the appended range for showPage(),
                    // and insertedCount also grows by however many rows insertAds() adds. For
                    // example, 10 recordings after 30 rows plus 2 ads gives start 30 and count 12.
                    int insertedStart = items.size();
                    int insertedCount = chart.recordingList.size();
                    items.addAll(chart.recordingList);
                    if (chartType == 2) {
                        // For chartType 2, only a PagedListView is updated; any other ListView is
                        // not redrawn here.
                        if (view instanceof PagedListView) {
                            if (nativeAd != null) {
                                int oldAdCount = items.size();
                                if (nativeAd.insertAds(items, false)) {
                                    insertedCount += (items.size() - oldAdCount);
                                }
                            }
                            ((PagedListView<Object>) view).showPage(items, insertedStart, insertedCount);
                        }
                    } else {
                        view.showItems(items);
                    }
                }
            }
        };
        if (nativeAd != null) {
            // Ads for the next page are requested alongside the chart page, with onAdsLoaded as
            // the callback.
            nativeAd.loadPrevious(this::onAdsLoaded, UserManager::isVip);
        }
        api.fetchSongChartMoreRx(nextCallback)
                .map(SongChartPresenter::pairWithRank)
                .compose(RxCache.passThroughTransformer())
                .subscribe(observer);

        disposables.add(observer.getDisposable());
    }

    /**
     * Redraws only when insertAds() reports a change; returns null in place of Kotlin's Unit.
     */
    private Unit onAdsLoaded(Boolean loadingAd) {
        if (nativeAd.insertAds(items, loadingAd)) {
            view.showItems(items);
        }
        return null;
    }

    private static Pair<SongChart, Integer> pairWithRank(SongChart chart) throws Exception {
        return new Pair<>(chart, -1);
    }

    @Override
    public void loadMore() {
        // The view is put into its empty state first; the error paths then call showError and
        // showLoading.
        view.showEmpty();
        ApiSubscriber subscriber = new ApiSubscriber() {
            @Override
            public void onNetworkError() {
                view.showError("net error");
                view.showLoading();
            }


            @Override
            public void showError(int code, String msg) {
                view.showError(msg);
                view.showLoading();
            }

            @Override
            public void onFinish() {
                // Once set here, every later loadMore() takes the cache-saving branch of
                // loadChart().
                hasMore = false;
            }

            public void onSuccess(ChartResult chart) {
                // clear() and addAll() keep the same list object that refresh() and the ad
                // callbacks modify.
                items.clear();
                items.addAll(chart.items);
                if (nativeAd != null) {
                    nativeAd.insertAds(items, true);
                }
                view.showItems(items);
                // Header rows are added only for chartType 0 and 1, and only when the response
                // carried a rankDetail.
                if (chart.headers != null && chart.headers.size() > 0 && (chartType == 0 || chartType == 1)) {
                    view.appendItems(chart.headers);
                }
                view.showLoading();
                view.setRefreshing3(true);
            }

            @Override
            public void onData(Object data) {
                onSuccess((ChartResult) data);
            }
        };
        if (nativeAd != null) {
            nativeAd.refresh(this::onAdsRefreshed, UserManager::isVip);
        }
        Observable<SongChart> observable = loadChart(hasMore);
        // The observable is null for an unknown chartType, which leaves the view in its empty
        // state with no request.
        if (observable != null) {
            observable.map(this::buildChartResult)
                    .subscribe(subscriber);
            disposables.add(subscriber.getDisposable());
        }
    }

    private Unit onAdsRefreshed(Boolean loadingAd) {
        if (nativeAd.insertAds(items, loadingAd)) {
            view.showItems(items);
        }
        return null;
    }

    /**
     * Runs inside map() before the subscriber sees the result, so nextCallback is already set when
     * onSuccess() runs. Ranks are set to 1..n here and again, in the same way, in buildRows().
     */
    private ChartResult buildChartResult(SongChart songChart) throws Exception {
        nextCallback = songChart.callback;
        if (songChart.recordingList != null) {
            int startRank = 1;
            for (Recordings recordings : songChart.recordingList) {
                recordings.singSongRank = startRank++;
            }
        }
        List<Object> headers = new ArrayList<>();
        if (songChart.rankDetail != null) {
            headers.add(songChart.rankDetail);
        }
        List<Object> items = buildRows(songChart);
        ChartResult result = new ChartResult();
        result.items = items;
        result.headers = headers;
        return result;
    }

    /**
     * Layout example with four stored friends: index 0 is the friends title, 1 to 3 are the first
     * three friends ranked 1 to 3, 4 is the expand row, and 5 is the rank title unless chartType
     * is 2, followed by the recordings. With two friends the rank title lands at index 3, and with
     * none at index 0, in each case directly after the friend block.
     */
    private List<Object> buildRows(SongChart songChart) {
        List<Object> items = new ArrayList<>();
        if (friendRecordings.size() > 0) {
            items.add(0, new RankTitleBean(ResourceUtils.getString(R.string.sing_title_friends_captial), false, null));
            for (int i = 0; i < friendRecordings.size(); i++) {
                // Only the first three are shown, and their rank is overwritten to 1..3 on the
                // stored objects.
                if (i <= 2) {
                    friendRecordings.get(i).singSongRank = i + 1;
                    items.add(i + 1, friendRecordings.get(i));
                }
            }
            if (friendRecordings.size() > 3) {
                items.add(4, new MoreBean(ResourceUtils.getString(R.string.expand)));
            }
        }
        if (songChart != null && songChart.recordingList != null && songChart.recordingList.size() > 0) {
            if (chartType != 2) {
                if (friendRecordings.size() == 0) {
                    items.add(friendRecordings.size(), createRankTitle(songChart.nextTimeRank));
                } else {
                    items.add(friendRecordings.size() + 1, createRankTitle(songChart.nextTimeRank));
                }
            }

            for (int i = 0; i < songChart.recordingList.size(); i++) {
                songChart.recordingList.get(i).singSongRank = i + 1;
            }

            items.addAll(songChart.recordingList);
        }
        return items;
    }

    /**
     * For chartType 1 and 2, the requestMore branch subscribes on the io scheduler, applies
     * cacheThenNetworkTransformer under "songchart_hot_" or "songchart_collab_" plus chartId, and
     * delivers on the main thread. The other branch applies saveTransformer under the same key and
     * then passThroughTransformer.
     */
    private Observable<SongChart> loadChart(boolean requestMore) {
        if (chartType == 1) {
            if (requestMore) {
                return api.fetchSongChartHot(chartId)
                        .subscribeOn(Schedulers.io())
                        .compose(RxCache.cacheThenNetworkTransformer("songchart_hot_" + chartId, SongChart.class))
                        .observeOn(AndroidSchedulers.mainThread());
            }
            return api.fetchSongChartHot(chartId)
                    .compose(RxCache.saveTransformer("songchart_hot_" + chartId))
                    .compose(RxCache.passThroughTransformer());
        } else if (chartType == 2) {
            if (requestMore) {
                return api.fetchSongChartCollab(chartId)
                        .subscribeOn(Schedulers.io())
                        .compose(RxCache.cacheThenNetworkTransformer("songchart_collab_" + chartId, SongChart.class))
                        .observeOn(AndroidSchedulers.mainThread());
            }
            return api.fetchSongChartCollab(chartId)
                    .compose(RxCache.saveTransformer("songchart_collab_" + chartId))
                    .compose(RxCache.passThroughTransformer());
        } else if (chartType == 0) {
            return loadFriendChart(requestMore);
        }
        return null;
    }

    /**
     * Both branches fetch the friend chart, keep its first four recordings in friendRecordings and
     * then flatMap to the daily chart, so the chart that reaches loadMore() is the daily one. The
     * true flag of flatMap delays errors until both requests have ended.
     */
    private Observable<SongChart> loadFriendChart(boolean hasMore) {
        if (hasMore) { // 读缓存
            return api.fetchSongChartFriends(chartId)
                    .subscribeOn(Schedulers.io())
                    .compose(RxCache.cacheFirstTransformer("songchart_friend_" + chartId, SongChart.class))
                    .doOnNext(SongChartPresenter.this::storeTopFriends)
                    .flatMap(this::loadDailyChart, true)
                    .observeOn(AndroidSchedulers.mainThread());
        }
        // 更新缓存
        return api.fetchSongChartFriends(chartId)
                .subscribeOn(Schedulers.io())
                .compose(RxCache.saveTransformer("songchart_friend_" + chartId))
                .doOnNext(SongChartPresenter.this::storeTopRecordings)
                .observeOn(Schedulers.io())
                .flatMap(this::loadDailyCache, true)
                .observeOn(AndroidSchedulers.mainThread());
    }

    /**
     * Clears first so each load replaces the stored set; indices 0 to 3 are kept, so a 10-item
     * chart keeps four.
     */
    private void storeTopFriends(SongChart friendChart) throws Exception {
        friendRecordings.clear();
        if (friendChart.recordingList != null) {
            for (int i = 0; i < friendChart.recordingList.size(); i++) {
                if (i <= 3) {
                    friendRecordings.add(friendChart.recordingList.get(i));
                }
            }
        }
    }

    /**
     * Fetches the daily chart by chartId through the cache-first transformer, under
     * "songchart_daily_" plus chartId.
     */
    private ObservableSource loadDailyChart(SongChart friendChart) throws Exception {
        return api.fetchSongChartDaily(chartId)
                .subscribeOn(Schedulers.io())
                .compose(RxCache.cacheFirstTransformer("songchart_daily_" + chartId, SongChart.class));
    }

    private void storeTopRecordings(SongChart dailyChart) throws Exception {
        friendRecordings.clear();
        if (dailyChart.recordingList != null) {
            for (int i = 0; i < dailyChart.recordingList.size(); i++) {
                if (i <= 3) {
                    friendRecordings.add(dailyChart.recordingList.get(i));
                }
            }
        }
    }

    private ObservableSource loadDailyCache(SongChart dailyChart) throws Exception {
        return api.fetchSongChartDaily(chartId)
                .compose(RxCache.saveTransformer("songchart_daily_" + chartId));
    }

    /**
     * Only chartType 0 gets the second flag set and the nextTimeRank timestamp; 1 and 2 get false
     * and null, and other types get null.
     */
    private RankTitleBean createRankTitle(long timestamp) {
        if (chartType == 1) {
            return new RankTitleBean(ResourceUtils.getString(R.string.sing_title_hot_captial), false, null);
        } else if (chartType == 2) {
            return new RankTitleBean(ResourceUtils.getString(R.string.sing_title_collab), false, null);
        } else if (chartType == 0) {
            return new RankTitleBean(ResourceUtils.getString(R.string.sing_title_daily_captial), true, Long.valueOf(timestamp));
        }
        return null;
    }

    public void releaseAds() {
        if (nativeAd != null) {
            nativeAd.releaseAll();
        }
    }

    /**
     * Retries loading ads and redraws through notifyAdsChanged; does nothing when this chart type
     * has no ads.
     */
    public void resumeAds() {
        if (nativeAd != null) {
            nativeAd.retryLoad(this::notifyAdsChanged, UserManager::isVip);
        }
    }

    private Unit notifyAdsChanged(Boolean loadingAd) {
        if (nativeAd.insertAds(items, loadingAd)) {
            view.showItems(items);
        }
        return null;
    }

    /**
     * items go to showItems(), and headers are added after them for chartType 0 and 1.
     */
    class ChartResult {
        List<Object> items;
        List<Object> headers;
    }
}
