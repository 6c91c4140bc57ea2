/*
 * Shows a list of artists to a FollowArtistView, first from a local cache and then from the
 * network. start() injects the API client, resets the list and calls loadArtists(), which reads
 * the cached list stored under cacheKey. A missing cached list, or a stale one, leads to
 * setFollowing(), which fetches the first page, replaces the list, saves it back to the cache and
 * records the fetch time in shared preferences. loadMore() appends the page named by nextCallback.
 * Every request's disposable goes into one CompositeDisposable, which stop() clears.
 */
package com.lorrenia.quasato.presenter;

import static android.content.Context.MODE_PRIVATE;

import android.text.TextUtils;

import com.google.gson.reflect.TypeToken;
import com.lorrenia.framework.network.kit.ApiSubscriber;
import com.lorrenia.framework.utils.Logger2;
import com.lorrenia.framework.utils.rx.BaseObserver;
import com.lorrenia.framework.utils.rx.CacheStore;
import com.lorrenia.framework.utils.rx.RxCache;
import com.lorrenia.framework.utils.date.DateUtils2;
import com.lorrenia.quasato.QuasaToApplication;
import com.lorrenia.quasato.api.QuasatoApiClient;
import com.lorrenia.quasato.component.FragmentComponent;
import com.lorrenia.quasato.bean.Artist;
import com.lorrenia.quasato.bean.ArtistList;
import com.lorrenia.quasato.settings.FollowArtistContract.FollowArtistPresenter;
import com.lorrenia.quasato.settings.FollowArtistContract.FollowArtistView;

import java.util.ArrayList;
import java.util.List;

import io.reactivex.disposables.CompositeDisposable;
import io.reactivex.functions.Consumer;

public class ArtistListPresenter implements FollowArtistPresenter {
    /**
     * Package-private so ArtistListPresenterMembersInjector can assign it; it stays null until
     * start() runs the injection.
     */
    QuasatoApiClient api;
    private FollowArtistView view;
    private CompositeDisposable disposables;
    private List<Artist> artists;
    /**
     * Paging token from the last response; when it is empty or null there is no further page, and
     * loadMore() makes no request.
     */
    private String nextCallback;
    /**
     * Serves as the RxCache key, as the shared-preferences key for the fetch time, and as the
     * request argument for the first page in setFollowing().
     */
    private String cacheKey;

    public ArtistListPresenter(FollowArtistView view, String key) {
        this.view = view;
        this.cacheKey = key;
        disposables = new CompositeDisposable();
    }

    @Override
    public void stop() {
        disposables.clear();
    }

    @Override
    public void start() {
        // Injection has to come first because loadArtists() and its fallback fetch both call api.
        FragmentComponent.builder().appComponent(QuasaToApplication.getAppComponent()).build().inject(this);
        artists = new ArrayList<>();
        loadArtists();
    }

    @Override
    public void loadMore() {
        // With no token there is nothing to fetch, so the view gets showFollowState(false) and no
        // request starts.
        if (TextUtils.isEmpty(nextCallback)) {
            view.showFollowState(false);
            return;
        }

        BaseObserver<ArtistList> observer = new BaseObserver<ArtistList>() {
            @Override
            public void onComplete() {
                view.showFollowState(true);
            }

            @Override
            public void onError(Throwable e) {
                view.showFollowState(true);
                view.showMessage(e.getMessage());
            }

            @Override
            public void onNext(ArtistList artistList) {
                // The new token replaces the old one before the page is appended, so the next
                // loadMore() asks for the page after this one.
                nextCallback = artistList.callback;
                if (artistList.artistList != null) {
                    // The whole accumulated list is shown, not only the new page.
                    artists.addAll(artistList.artistList);
                }
                view.showArtists(artists);
                view.showFollowState(true);
            }
        };
        api.fetchArtistList(nextCallback, observer);
        disposables.add(observer.getDisposable());
    }

    @Override
    public void loadArtists() {
        ApiSubscriber<ArtistList> subscriber = new ApiSubscriber() {
            @Override
            public void onNetworkError() {
                Logger2.error("", "onNetError");
            }

            @Override
            public void showError(int code, String msg) {
            }

            public void onSuccess(ArtistList artistList) {
                // A null response or a null list starts the network fetch with showLoading
                // (setFollowing(true)). A usable list is shown at once and is refetched without
                // the loading view only when it is stale.
                if (artistList != null) {
                    nextCallback = artistList.callback;
                    if (artistList.artistList != null) {
                        artists = artistList.artistList;
                        view.showArtists(artists);
                        // 86400000 ms is 24 hours. getFetchTime() returns 0 when no fetch was
                        // recorded or cacheKey is empty, so such a cache is judged against a fetch
                        // time of zero.
                        if (DateUtils2.isExpired(getFetchTime(), 86400000L)) {
                            setFollowing(false);
                        }
                    } else {
                        setFollowing(true);
                    }
                } else {
                    setFollowing(true);
                }
            }

            @Override
            public void onData(Object data) {
                onSuccess((ArtistList) data);
            }

            @Override
            public void onFinish() {
                // When getMode() returns false, finishing the cache read also starts
                // setFollowing(true), whether or not onSuccess already started a fetch.
                if (!this.getMode()) {
                    setFollowing(true);
                }
            }
        };
        RxCache.<ArtistList>readCacheSafe(cacheKey, new TypeToken<ArtistList>() {
        }.getType())
                .compose(RxCache.passThroughTransformer())
                .subscribe(subscriber);
        disposables.add(subscriber.getDisposable());
    }

    @Override
    public void setFollowing(boolean refresh) {
        // Only a refresh=true call shows the loading view; onComplete and onError hide it in
        // either case.
        if (refresh) {
            view.showLoading();
        }
        BaseObserver<ArtistList> observer = new BaseObserver<ArtistList>() {

            @Override
            public void onComplete() {
                view.hideLoading();
                if (!TextUtils.isEmpty(nextCallback)) {
                    view.showFollowState(true);
                } else {
                    view.showFollowState(false);
                }
            }

            @Override
            public void onError(Throwable e) {
                view.hideLoading();
                view.showMessage(e.getMessage());
            }

            @Override
            public void onNext(ArtistList artistList) {
                nextCallback = artistList.callback;
                if (artistList.artistList != null) {
                    // Unlike loadMore(), this replaces the list, because it fetches the first
                    // page.
                    artists = artistList.artistList;
                    view.showArtists(artists);
                    // The fetch time is written only after the asynchronous cache save emits, so a
                    // list that was never saved gets no new fetch time.
                    CacheStore.getInstance().saveAsync(cacheKey, artistList).subscribe(new Consumer<Object>() {
                        @Override
                        public void accept(Object o) throws Exception {
                            saveFetchTime();
                        }
                    });
                }
            }

        };
        api.fetchArtistList(cacheKey, observer);
        disposables.add(observer.getDisposable());
    }

    /**
     * Stores the current time in milliseconds under cacheKey in the "sort_all_artist" preferences;
     * nothing is stored for an empty key.
     */
    private void saveFetchTime() {
        if (!TextUtils.isEmpty(cacheKey)) {
            QuasaToApplication.getAppComponent().getContext().getSharedPreferences("sort_all_artist", MODE_PRIVATE).edit()
                    .putLong(cacheKey, System.currentTimeMillis()).apply();
        }
    }

    private long getFetchTime() {
        if (!TextUtils.isEmpty(cacheKey)) {
            return QuasaToApplication.getAppComponent().getContext().getSharedPreferences("sort_all_artist", MODE_PRIVATE)
                    .getLong(cacheKey, 0L);
        }
        return 0L;
    }
}
