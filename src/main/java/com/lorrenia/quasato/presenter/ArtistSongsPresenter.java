/*
 * Loads an artist's songs into a list view in pages, choosing the new-songs or most-songs
 * endpoints by type. loadMore fetches the first page and replaces the list, and refresh then
 * fetches the next page with the stored callback token and appends to it. Each response's callback
 * becomes the token for the following page. updateHasMore tells the view through setRefreshing3
 * whether a token remains, and stop clears pending requests.
 */
package com.lorrenia.quasato.presenter;

import android.text.TextUtils;

import com.lorrenia.framework.utils.rx.BaseObserver;
import com.lorrenia.quasato.QuasaToApplication;
import com.lorrenia.quasato.api.QuasatoApiClient;
import com.lorrenia.quasato.general.bean.ArtistSongs;
import com.lorrenia.quasato.general.collab.ListContract;

import java.util.ArrayList;
import java.util.List;

import io.reactivex.disposables.CompositeDisposable;

public class ArtistSongsPresenter implements ListContract.ListPresenter {

    private int type;
    private List<ArtistSongs.SongListBean> songs;
    private ListContract.ListView<ArtistSongs.SongListBean> view;
    private CompositeDisposable disposables;
    /**
     * Taken from the application component when the presenter is constructed.
     */
    QuasatoApiClient api = QuasaToApplication.getAppComponent().getApiClient();
    /**
     * Paging token from the last response; empty or null means no further page.
     */
    private String callback;

    public ArtistSongsPresenter(int type, ListContract.ListView<ArtistSongs.SongListBean> view) {
        this.type = type;
        this.view = view;
        disposables = new CompositeDisposable();
        songs = new ArrayList<>();
    }

    @Override
    public void start() {
    }

    @Override
    public void stop() {
        disposables.clear();
    }

    @Override
    public void refresh() {
        // When there is no token yet or none left, no request is sent and the view just gets
        // false.
        if (TextUtils.isEmpty(callback)) {
            view.setRefreshing3(false);
        } else {
            BaseObserver<ArtistSongs> observer = new BaseObserver<ArtistSongs>() {

                @Override
                public void onComplete() {
                    updateHasMore();
                }

                @Override
                public void onError(Throwable e) {
                    updateHasMore();
                }

                @Override
                public void onSuccess(ArtistSongs showInfo) {
                    // A null response or song list leaves the token and the list untouched;
                    // onComplete still reports the token's state.
                    if (showInfo != null && showInfo.songList != null) {
                        callback = showInfo.callback;
                        songs.addAll(showInfo.songList);
                        view.showItems(songs);
                    }
                }
            };

            // type 0 selects the new-songs endpoints; any other value selects the most-songs ones.
            if (type == 0) {
                api.fetchNewSongsMore(callback, observer);
            } else {
                api.fetchMostSongsMore(callback, observer);
            }
            disposables.add(observer.getDisposable());
        }
    }

    @Override
    public void loadMore() {
        view.showEmpty();
        BaseObserver<ArtistSongs> observer = new BaseObserver<ArtistSongs>() {

            @Override
            public void onError(Throwable e) {
                view.showLoading();
                view.showError(e.getMessage());
            }

            @Override
            public void onComplete() {
                view.showLoading();
            }

            @Override
            public void onSuccess(ArtistSongs showInfo) {
                if (showInfo != null && showInfo.songList != null) {
                    callback = showInfo.callback;
                    // songs now refers to the response's own list, so later refresh calls append
                    // into it.
                    songs = showInfo.songList;
                    view.showItems(songs);
                    updateHasMore();
                } else {
                    // Clearing the token makes the next refresh skip its request. Example:
                    // callback "x" from a prior load, then an empty response here, leaves callback
                    // "" and passes setRefreshing3(false).
                    callback = "";
                    updateHasMore();
                }
            }
        };

        if (type == 0) {
            api.fetchNewSongs(observer);
        } else {
            api.fetchMostSongs(observer);
        }
        disposables.add(observer.getDisposable());

    }

    private void updateHasMore() {
        if (!TextUtils.isEmpty(callback)) {
            // Example: callback "p2" gives true, while "" or null gives false.
            view.setRefreshing3(true);
        } else {
            view.setRefreshing3(false);
        }
    }
}
