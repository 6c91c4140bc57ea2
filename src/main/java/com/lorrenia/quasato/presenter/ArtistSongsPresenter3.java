/*
 * Shows an artist's songs through a ListView, one page at a time. loadMore() fetches the first
 * page by artistId, resets the page number to 1 and replaces the song list. refresh() fetches the
 * following page by the nextCallback token and appends it. Before display, each song is stamped
 * with its page number and its index within that page.
 */
package com.lorrenia.quasato.presenter;

import android.text.TextUtils;

import com.lorrenia.framework.utils.rx.BaseObserver;
import com.lorrenia.quasato.QuasaToApplication;
import com.lorrenia.quasato.api.QuasatoApiClient;
import com.lorrenia.quasato.component.FragmentComponent;
import com.lorrenia.quasato.general.bean.ArtistSongs;
import com.lorrenia.quasato.general.collab.ListContract.ListPresenter;
import com.lorrenia.quasato.general.collab.ListContract.ListView;

import java.util.ArrayList;
import java.util.List;

import io.reactivex.disposables.CompositeDisposable;

public class ArtistSongsPresenter3 implements ListPresenter {
    QuasatoApiClient api;
    private ListView<ArtistSongs.SongListBean> view;
    private CompositeDisposable disposables;
    private String artistId;
    /**
     * Page number stamped on songs. refresh() raises it before its request and lowers it again on
     * failure, so after a failed page 2 the next try is page 2 again.
     */
    private int page = 1;
    private List<ArtistSongs.SongListBean> songs;
    private String nextCallback;

    public ArtistSongsPresenter3(String artistId, ListView<ArtistSongs.SongListBean> view) {
        this.artistId = artistId;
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
        // An empty token means the last page is already loaded, so no request is made.
        if (TextUtils.isEmpty(nextCallback)) {
            view.setRefreshing3(false);
            return;
        }
        BaseObserver<ArtistSongs> observer = new BaseObserver<ArtistSongs>() {
            @Override
            public void onComplete() {
                // The refreshing state stays on only while another page remains.
                view.setRefreshing3(!TextUtils.isEmpty(nextCallback));
            }

            @Override
            public void onError(Throwable e) {
                page--;
                view.setRefreshing3(true);
            }

            @Override
            public void onNext(ArtistSongs data) {
                // Reads the field at callback time, after refresh() has already raised it.
                assignPageInfo(data, page);
                nextCallback = data.callback;
                if (data.songList != null) {
                    songs.addAll(data.songList);
                }
                view.showItems(songs);
            }
        };
        page++;
        api.fetchTagSongsMore(nextCallback, observer);
        disposables.add(observer.getDisposable());
    }

    @Override
    public void loadMore() {
        // The view is put into its empty state before the request; both onComplete and onError
        // then call showLoading.
        view.showEmpty();
        BaseObserver<ArtistSongs> observer = new BaseObserver<ArtistSongs>() {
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
            public void onNext(ArtistSongs data) {
                assignPageInfo(data, page);
                nextCallback = data.callback;
                if (data.songList != null) {
                    // The response list itself becomes songs, so later refresh() pages are
                    // appended to it; a null songList leaves the previous list in place.
                    songs = data.songList;
                    view.showItems(songs);
                }
            }
        };
        page = 1;
        api.fetchTagSongs(artistId, observer);
        disposables.add(observer.getDisposable());
    }

    /**
     * Example: a page of three songs fetched as page 2 gets (page 2, pos 0), (2, 1) and (2, 2).
     * Positions restart at 0 for every page, and a null list is skipped.
     */
    private void assignPageInfo(ArtistSongs data, int page) {
        List<ArtistSongs.SongListBean> songListBeans = data.songList;
        if (songListBeans != null) {
            int count = songListBeans.size();
            for (int i = 0; i < count; i++) {
                ArtistSongs.SongListBean bean = songListBeans.get(i);
                bean.setPage(page);
                bean.setPos(i);
            }
        }
    }
}
