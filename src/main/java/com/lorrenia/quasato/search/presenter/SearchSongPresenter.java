/*
 * Runs the song-tab search with paging and native ads. search() resets to page 1, cancels earlier
 * requests and refills the shared songs list. loadHistory() fetches the next page and appends it.
 * The songs list is shared with NativeAdInserter callbacks, which insert ads into it and then
 * redraw the view. Ads take part only when setNativeAdInserter has been called before search or
 * loadHistory; every ad call checks for null first.
 */
package com.lorrenia.quasato.search.presenter;

import com.lorrenia.framework.network.kit.ApiSubscriber;
import com.lorrenia.quasato.QuasaToApplication;
import com.lorrenia.quasato.api.QuasatoApiClient;
import com.lorrenia.quasato.component.SearchActivityComponent;
import com.lorrenia.quasato.general.bean.SearchSong;
import com.lorrenia.quasato.general.bean.SearchSongsBean;
import com.lorrenia.quasato.general.collab.SearchContract;
import com.lorrenia.quasato.nativead.NativeAdInserter;
import com.lorrenia.quasato.user.UserManager;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.CompositeDisposable;
import io.reactivex.schedulers.Schedulers;

import java.util.ArrayList;
import java.util.List;

import kotlin.Unit;

public class SearchSongPresenter implements SearchContract.SearchPresenter {
    QuasatoApiClient api;
    private static final String TAG = SearchSongPresenter.class.getSimpleName();

    private SearchContract.SearchView<List<Object>> view;
    private CompositeDisposable disposables;
    private String keyword;
    private NativeAdInserter nativeAdManager;
    /**
     * Holds songs and ad entries together (hence Object). The view gets either this list itself or
     * subList views backed by it, so later changes here reach what the view holds.
     */
    private List<Object> songs = new ArrayList<>();
    /**
     * Number of the last page requested. loadHistory increments it before the request and its
     * error callbacks decrement it. For example, after search page is 1; loadHistory asks for 2, a
     * failure sets it back to 1, and the next call asks for 2 again.
     */
    private int page = 1;

    private int ktvFrom;

    public SearchSongPresenter(SearchContract.SearchView<List<Object>> view, int ktvFrom) {
        this.view = view;
        disposables = new CompositeDisposable();
        this.ktvFrom = ktvFrom;
        SearchActivityComponent.builder().appComponent(QuasaToApplication.getAppComponent()).build().inject(this);
    }

    public SearchSongPresenter(SearchContract.SearchView<List<Object>> view) {
        // Defaults ktvFrom to 1 when the caller gives no source.
        this(view, 1);
    }

    @Override
    public void start() {
    }

    public void setNativeAdInserter(NativeAdInserter nativeAdManager) {
        this.nativeAdManager = nativeAdManager;
    }

    @Override
    public void unsubscribe() {
        disposables.dispose();
    }

    /**
     * Kotlin lambdas must return Unit, so each ad callback returns null after delegating.
     * UserManager::isVip is passed as a supplier, letting the ad inserter check VIP status itself.
     */
    public void registerAdCallbacks() {
        if (nativeAdManager != null) {
            nativeAdManager.retryLoad(isInsert -> {
                onAdRefreshed(isInsert);
                return null;
            }, UserManager::isVip);
        }
    }

    private Unit onAdRefreshed(Boolean isInsert) {
        // Redraws only when there are songs to place ads among and insertAds reports that it
        // changed the list.
        if (!songs.isEmpty() && nativeAdManager.insertAds(songs, isInsert)) {
            view.refreshResult(songs);
        }
        return null;
    }

    @Override
    public void loadHistory() {
        ApiSubscriber<SearchSongsBean> subscriber = new ApiSubscriber<SearchSongsBean>() {
            @Override
            public void onData(SearchSongsBean data) {
                onSuccess(data);
            }

            public void onSuccess(SearchSongsBean data) {
                // list stays null when data.songs is null, and appendResult then receives null.
                List<Object> list = null;
                if (data.hasRecSongs()) {
                    songs.addAll(data.recSongs);
                    // The appended slice is the last recSongs.size() entries. For example, 20
                    // songs plus 10 recommendations gives subList(20, 30). No ads are inserted on
                    // this branch.
                    view.appendResult(songs.subList(songs.size() - data.recSongs.size(), songs.size()));
                } else {
                    // The old size is taken before addAll; the slice is cut after insertAds and
                    // ends at the list's new size.
                    int songsSize = songs.size();
                    if (data.songs != null) {
                        songs.addAll(data.songs);
                        if (!songs.isEmpty() && nativeAdManager != null) {
                            nativeAdManager.insertAds(songs, false);
                        }
                        list = songs.subList(songsSize, songs.size());
                    }
                    view.appendResult(list);
                }
            }

            @Override
            public void showError(int code, String message) {
                page--;
            }

            @Override
            public void onNetworkError() {
                page--;
            }

            @Override
            public void onFinish() {
                // Re-enables load-more after success or failure, so the next scroll can request
                // again.
                view.setLoadingMore(true);
            }
        };
        if (nativeAdManager != null) {
            nativeAdManager.loadPrevious(isInsert -> {
                onAdLoadMore(isInsert);
                return null;
            }, UserManager::isVip);
        }
        // requestPage is a final copy of page because the lambda below needs an effectively final
        // value, and page may change again before the map runs.
        page++;
        final int requestPage = page;
        api.searchSongs(keyword, requestPage)
                .map(searchSongsBean -> applyLoadMorePage(searchSongsBean, requestPage))
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(subscriber);
        disposables.add(subscriber.getDisposable());
    }

    private Unit onAdLoadMore(Boolean isInsert) {
        if (!songs.isEmpty() && nativeAdManager.insertAds(songs, isInsert)) {
            view.refreshResult(songs);
        }
        return null;
    }

    @Override
    public void search(String keyword) {
        this.keyword = keyword;
        view.hideLoading();
        ApiSubscriber<SearchSongsBean> subscriber = new ApiSubscriber<SearchSongsBean>() {
            @Override
            public void onData(SearchSongsBean data) {
                onSuccess(data);
            }

            public void onSuccess(SearchSongsBean data) {
                // The list is cleared only when the new result arrives, so the previous result
                // stays in place until then or if the request fails.
                songs.clear();
                markSongs(data, 1);
                if (data.hasSuggest()) {
                    // Only the first suggestion is passed to the view.
                    view.showSearchError(data.suggest.get(0));
                }
                if (data.hasRecSongs()) {
                    songs.addAll(data.recSongs);
                    view.showHistoryItem(songs);
                } else {
                    if (data.songs != null) {
                        songs.addAll(data.songs);
                        if (!songs.isEmpty() && nativeAdManager != null) {
                            nativeAdManager.insertAds(songs, true);
                        }
                    }
                    view.showResult(songs);
                }
            }

            @Override
            public void showError(int code, String message) {
                // A server error returns the view to its searching state, while a network error
                // shows the empty state.
                view.showSearching();
            }

            @Override
            public void onNetworkError() {
                view.showEmpty();
            }

            @Override
            public void onFinish() {
                view.hideKeyboard();
                view.setLoadingMore(true);
            }

        };
        if (nativeAdManager != null) {
            nativeAdManager.refresh(isInsert -> {
                onAdSearched(isInsert);
                return null;
            }, UserManager::isVip);
        }
        // clear() cancels earlier search and load-more requests but, unlike dispose(), leaves the
        // composite usable for the request added at 464.
        disposables.clear();
        // Resets paging so the next loadHistory asks for page 2.
        page = 1;
        api.searchSongs(keyword, page)
                .map(searchSongsBean -> applySearchPage(searchSongsBean))
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(subscriber);
        disposables.add(subscriber.getDisposable());
    }

    private Unit onAdSearched(Boolean isInsert) {
        if (!songs.isEmpty() && nativeAdManager.insertAds(songs, isInsert)) {
            view.showResult(songs);
        }
        return null;
    }

    private SearchSongsBean applyLoadMorePage(SearchSongsBean data, int requestPage) throws Exception {
        markSongs(data, requestPage);
        return data;
    }

    private SearchSongsBean applySearchPage(SearchSongsBean data) throws Exception {
        markSongs(data, 1);
        return data;
    }

    /**
     * Marks only recSongs when the response has recommendations, otherwise only songs. pos
     * restarts at 0 on every page, so it is a position within the page: the third song of page 2
     * gets page 2, pos 2. Every marked song also gets the KTV flag.
     */
    private void markSongs(SearchSongsBean data, int pages) {
        if (data.hasRecSongs()) {
            List<SearchSong> songs;
            if ((songs = data.recSongs) != null) {
                for (int _songs = 0, _songsMax = songs.size(); _songs < _songsMax; _songs++) {
                    SearchSong item = songs.get(_songs);
                    item.setPage(pages);
                    item.setPos(_songs);
                    item.setRecommend(true);
                    item.setKtvFrom(com.lorrenia.quasato.search.KtvSourceHelper.isFromKtv(ktvFrom));
                }
            }
        } else {
            List<SearchSong> songs;
            if ((songs = data.songs) != null) {
                for (int _songs = 0, _songsMax = songs.size(); _songs < _songsMax; _songs++) {
                    SearchSong item = songs.get(_songs);
                    item.setPage(pages);
                    item.setPos(_songs);
                    item.setKtvFrom(com.lorrenia.quasato.search.KtvSourceHelper.isFromKtv(ktvFrom));
                }
            }
        }
    }
}
