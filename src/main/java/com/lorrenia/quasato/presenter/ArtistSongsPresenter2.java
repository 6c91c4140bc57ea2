/*
 * Loads an artist's songs one page at a time for a list view, with hotOnly choosing between two
 * pairs of API endpoints. loadMore fetches the first page by artistId and resets the page counter
 * to 1. refresh fetches the next page with the callback token from the previous response and
 * appends it to the list shown so far. A missing or empty token means there are no further pages.
 * start must run first, since it injects the API client and creates the song list.
 */
package com.lorrenia.quasato.presenter;

import android.text.TextUtils;

import com.lorrenia.framework.utils.rx.BaseObserver;
import com.lorrenia.quasato.QuasaToApplication;
import com.lorrenia.quasato.api.QuasatoApiClient;
import com.lorrenia.quasato.component.FragmentComponent;
import com.lorrenia.quasato.general.bean.ArtistSongs;
import com.lorrenia.quasato.general.collab.ListContract;

import java.util.ArrayList;
import java.util.List;

import javax.inject.Inject;

/**
 * 艺人热门、全部曲目接口
 */

public class ArtistSongsPresenter2 implements ListContract.ListPresenter {

    /**
     * Number of the page last requested, starting at 1; refresh raises it before a request and
     * lowers it again on failure.
     */
    private int page = 1;
    private ListContract.ListView<ArtistSongs.SongListBean> view;

    private String artistId;
    @Inject
    QuasatoApiClient api;

    private io.reactivex.disposables.CompositeDisposable disposables;
    /**
     * Continuation token from the latest response; null or empty ends paging.
     */
    private String callback;
    /**
     * After the first page this is the response's own list, and later pages are added into it.
     */
    private List<ArtistSongs.SongListBean> songs;
    private boolean hotOnly;

    public ArtistSongsPresenter2(String artistId, boolean hotOnly, ListContract.ListView<ArtistSongs.SongListBean> view) {
        this.artistId = artistId;
        this.hotOnly = hotOnly;
        this.view = view;
        disposables = new io.reactivex.disposables.CompositeDisposable();
    }

    @Override
    public void start() {
        FragmentComponent.builder()
                .appComponent(QuasaToApplication.getAppComponent())
                .build().inject(this);
        songs = new ArrayList<>();
        loadMore();
    }

    @Override
    public void stop() {
        disposables.clear();
    }

    @Override
    public void refresh() {
        // Without a token no request is made and the view is only told that nothing more is
        // available.
        if (TextUtils.isEmpty(callback)) {
            view.setHasMore(false);
        } else {
            BaseObserver<ArtistSongs> observer = new BaseObserver<ArtistSongs>() {

                @Override
                public void onError(Throwable e) {
                    // Undoes the increment made before the request, so a retry tags its songs with
                    // the same page number.
                    page--;
                    view.setHasMore(true);
                }

                @Override
                public void onComplete() {
                    view.setHasMore(!TextUtils.isEmpty(callback));
                }

                @Override
                public void onNext(ArtistSongs artistSongs) {
                    // page already holds the incremented value here, so on the second page every
                    // song gets page 2 and positions 0 to n-1.
                    annotateSongs(artistSongs, page);
                    callback = artistSongs.callback;
                    if (artistSongs.songList != null) {
                        songs.addAll(artistSongs.songList);
                    }
                    view.showItems(songs);
                }
            };
            page++;
            if (hotOnly) {
                api.fetchArtistSongsMore2(callback, observer);
            } else {
                api.fetchArtistSongsMore(callback, observer);
            }
            disposables.add(observer.getDisposable());
        }
    }

    @Override
    public void loadMore() {
        view.showLoading();
        BaseObserver<ArtistSongs> observer = new BaseObserver<ArtistSongs>() {

            @Override
            public void onNext(ArtistSongs artistSongs) {
                annotateSongs(artistSongs, page);
                callback = artistSongs.callback;
                if (artistSongs.songList != null) {
                    // The list is replaced, not appended; if songList is null the previous list
                    // and the view stay unchanged.
                    songs = artistSongs.songList;
                    view.showItems(songs);
                }
            }

            @Override
            public void onError(Throwable e) {
                view.hideLoading();
                view.showError(e.getMessage());
            }

            @Override
            public void onComplete() {
                view.hideLoading();
            }
        };
        // Reset before the call because onNext reads the field when tagging the first page's
        // songs.
        page = 1;
        if (hotOnly) {
            api.fetchArtistSongs2(artistId, observer);
        } else {
            api.fetchArtistSongs(artistId, observer);
        }
        disposables.add(observer.getDisposable());
    }

    /**
     * Positions restart at 0 on every page, so a song is identified by its page and position
     * together, for example page 2, position 2 for the third song of the second page; a null list
     * is left alone.
     */
    private void annotateSongs(ArtistSongs artistSongs, int page) {
        List<ArtistSongs.SongListBean> songList = artistSongs.songList;
        if (songList != null) {
            int t = songList.size();
            for (int i = 0; i < t; i++) {
                ArtistSongs.SongListBean bean = songList.get(i);
                bean.setPage(page);
                bean.setPos(i);
            }
        }
    }
}
