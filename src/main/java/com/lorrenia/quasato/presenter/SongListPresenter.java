/*
 * Shows the current user's songs in pages, with responses cached by key. start injects api and
 * common, creates the list and calls loadMore, which loads the first page through a
 * cache-then-network transformer keyed by user id and replaces the list. refresh requests the next
 * page by the stored callback token through a cache transformer keyed by that token and the user
 * id, then appends. Every stream passes through SongListProcessor.songListTransformer before
 * reaching the observer, and stop disposes pending requests.
 */
package com.lorrenia.quasato.presenter;

import android.text.TextUtils;

import com.lorrenia.framework.utils.NetworkUtils;
import com.lorrenia.framework.utils.rx.BaseObserver;
import com.lorrenia.framework.utils.rx.RxCache;
import com.lorrenia.quasato.QuasaToApplication;
import com.lorrenia.quasato.api.QuasatoApiClient;
import com.lorrenia.quasato.common.AppSettings;
import com.lorrenia.quasato.common.rx.SongListProcessor;
import com.lorrenia.quasato.component.FragmentComponent;
import com.lorrenia.quasato.general.bean.SongList;
import com.lorrenia.quasato.general.collab.ListContract;
import com.lorrenia.quasato.user.UserManager;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.List;

import io.reactivex.disposables.CompositeDisposable;

public class SongListPresenter implements ListContract.ListPresenter {

    private List<SongList.Song> songs;
    private ListContract.ListView<SongList.Song> view;
    /**
     * Paging token from the last response; empty or null stops refresh from requesting.
     */
    private String callback;
    private CompositeDisposable disposables;
    /**
     * api and common are package-visible so SongListPresenter_Factory can assign them in start.
     */
    QuasatoApiClient api;
    AppSettings common;

    public SongListPresenter(ListContract.ListView<SongList.Song> view) {
        this.view = view;
        disposables = new CompositeDisposable();
    }

    @Override
    public void start() {
        FragmentComponent.builder().appComponent(QuasaToApplication.getAppComponent()).build().inject(this);
        songs = new ArrayList<>();
        loadMore();
    }

    @Override
    public void stop() {
        disposables.clear();
    }

    @Override
    public void refresh() {
        if (TextUtils.isEmpty(callback)) {
            view.setRefreshing3(false);
        } else {
            BaseObserver<SongList> observer = new BaseObserver<SongList>() {

                @Override
                public void onComplete() {

                }

                @Override
                public void onError(Throwable e) {

                    // A failed page passes false, so the view is told no further page remains,
                    // even though the token is kept.
                    view.setRefreshing3(false);
                }

                @Override
                public void onSuccess(SongList songList) {
                    callback = songList.callback;
                    songs.addAll(songList.song_list);
                    view.showItems(songs);
                    if (!TextUtils.isEmpty(callback)) {
                        view.setRefreshing3(true);
                    } else {
                        view.setRefreshing3(false);
                    }
                }
            };
            // Cache key is built from the paging callback; its hash is used if encoding fails
            String code = null;
            try {
                // Example: callback "a b" with user id 42 encodes to "a+b" and gives the key
                // "a+b_42".
                code = URLEncoder.encode(callback, "UTF-8");
            } catch (UnsupportedEncodingException e) {
                code = String.valueOf(callback.hashCode());
            }
            // The network-availability flag is read once, here, when the request is built.
            api.getApiService().SongMore(callback).compose(RxCache.passThroughTransformer()).compose(RxCache.cacheTransformer(code + "_" + UserManager.INSTANCE.getUserId(),
                    new com.google.gson.reflect.TypeToken<SongList>() {
                    }.getType(),
                    NetworkUtils.isNetworkAvailable(QuasaToApplication.getAppContext()))).compose(SongListProcessor.songListTransformer).subscribe(observer);
            disposables.add(observer.getDisposable());
        }
    }

    @Override
    public void loadMore() {
        view.showEmpty();
        BaseObserver<SongList> observer = new BaseObserver<SongList>() {
            @Override
            public void onComplete() {
                view.showLoading();
                // Decided on completion, from the token stored by the last onSuccess.
                if (!TextUtils.isEmpty(callback)) {
                    view.setRefreshing3(true);
                } else {
                    view.setRefreshing3(false);
                }
            }

            @Override
            public void onError(Throwable e) {
                view.showError(e.getMessage());
            }

            @Override
            public void onSuccess(SongList songList) {
                callback = songList.callback;
                // Each onSuccess call replaces the list rather than appending to it, so if the
                // stream emits more than once, the last emission wins.
                songs.clear();
                songs.addAll(songList.song_list);
                view.showItems(songs);
                view.showLoading();
            }
        };
        // The cache key is "my_song_" plus the user id, for example "my_song_42" for user 42.
        api.getApiService().mySongs2(UserManager.INSTANCE.getUserId()).compose(RxCache.passThroughTransformer()).compose(RxCache.cacheThenNetworkTransformer(
                "my_song_" + UserManager.INSTANCE.getUserId(), new com.google.gson.reflect.TypeToken<SongList>() {
                }.getType())).compose(SongListProcessor.songListTransformer).subscribe(observer);
        disposables.add(observer.getDisposable());
    }
}
