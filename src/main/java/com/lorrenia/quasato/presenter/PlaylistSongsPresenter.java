/*
 * Loads a playlist's songs into a list view in pages. start injects api and calls loadMore, which
 * fetches the first page by playlistId, or by userId when playlistId is empty, and replaces the
 * list. refresh then requests the next page with the stored callback token and appends to the
 * list, passing setRefreshing3 whether a token remains. stop disposes pending requests.
 */
package com.lorrenia.quasato.presenter;

import android.text.TextUtils;

import com.lorrenia.framework.utils.rx.BaseObserver;
import com.lorrenia.quasato.QuasaToApplication;
import com.lorrenia.quasato.api.QuasatoApiClient;
import com.lorrenia.quasato.bean.PlayListSongs;
import com.lorrenia.quasato.component.FragmentComponent;
import com.lorrenia.quasato.general.collab.ListContract;

import java.util.ArrayList;
import java.util.List;

import io.reactivex.disposables.CompositeDisposable;

public class PlaylistSongsPresenter implements ListContract.ListPresenter {

    private String playlistId;
    private String userId;
    private List<PlayListSongs.SongLists> songs;
    private ListContract.ListView<PlayListSongs.SongLists> view;
    private CompositeDisposable disposables;
    /**
     * Paging token from the last response; empty or null stops further refresh requests.
     */
    private String callback;
    QuasatoApiClient api;

    public PlaylistSongsPresenter(String playlistId, String userId, ListContract.ListView<PlayListSongs.SongLists> view) {
        this.playlistId = playlistId;
        this.userId = userId;
        this.view = view;
        disposables = new CompositeDisposable();
        songs = new ArrayList<>();
    }

    @Override
    public void start() {
        FragmentComponent.builder().appComponent(QuasaToApplication.getAppComponent()).build().inject(this);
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
            BaseObserver<PlayListSongs> observer = new BaseObserver<PlayListSongs>() {
                @Override
                public void onComplete() {
                    // Runs after onSuccess, so it reads the token that response stored.
                    view.setRefreshing3(!TextUtils.isEmpty(callback));
                }

                @Override
                public void onError(Throwable e) {
                    // A failed page request passes true and keeps the token, so the next refresh
                    // asks for the same page again.
                    view.setRefreshing3(true);
                }

                @Override
                public void onSuccess(PlayListSongs playListSongs) {
                    // Example: a response with callback "" and three songs appends them and passes
                    // false, so the next refresh sends nothing.
                    callback = playListSongs.callback;
                    songs.addAll(playListSongs.song_list);
                    view.showItems(songs);
                    if (!TextUtils.isEmpty(callback)) {
                        view.setRefreshing3(true);
                    } else {
                        view.setRefreshing3(false);
                    }
                }
            };
            // The token goes to the same fetch method that loadMore uses with a playlist id.
            api.fetchPlayListSongs(callback, observer);
            disposables.add(observer.getDisposable());
        }
    }

    @Override
    public void loadMore() {
        view.showEmpty();
        BaseObserver<PlayListSongs> observer = new BaseObserver<PlayListSongs>() {
            @Override
            public void onComplete() {
                view.showLoading();
            }

            @Override
            public void onError(Throwable e) {
                view.showLoading();
                view.showError(e.getMessage());
            }

            @Override
            public void onSuccess(PlayListSongs playListSongs) {
                // The token is saved even when song_list is null, so a later refresh still pages
                // from it.
                callback = playListSongs.callback;
                if (playListSongs.song_list != null) {
                    songs = playListSongs.song_list;
                    view.showItems(songs);
                }
            }
        };
        // Example: playlistId "" with userId "7" requests by user id.
        if (!TextUtils.isEmpty(playlistId)) {
            api.fetchPlayListSongs(playlistId, observer);
        } else {
            api.fetchPlayListSongsById(userId, observer);
        }

        disposables.add(observer.getDisposable());
    }
}
