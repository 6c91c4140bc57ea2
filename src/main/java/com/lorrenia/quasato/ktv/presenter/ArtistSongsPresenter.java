/*
 * Loads one artist's songs into a paged list view: the first page is fetched by artist id, and
 * later pages by a continuation token that the server returns. start must run first, because it
 * creates the list that refresh and loadMore then fill. refresh replaces the list with the first
 * page, and loadMore appends to it. Each request's observer disposable goes into one
 * CompositeDisposable, so stop can cancel whatever is still in flight.
 */
package com.lorrenia.quasato.ktv.presenter;

import android.text.TextUtils;

import com.lorrenia.framework.utils.rx.BaseObserver;
import com.lorrenia.framework.utils.rx.RxCache;
import com.lorrenia.quasato.QuasaToApplication;
import com.lorrenia.quasato.general.bean.ArtistSongs;
import com.lorrenia.quasato.general.collab.ListContract;

import java.util.ArrayList;
import java.util.List;

import io.reactivex.disposables.CompositeDisposable;

public class ArtistSongsPresenter implements ListContract.ListPresenter {

    private ListContract.ListView<ArtistSongs.SongListBean> view;

    private CompositeDisposable disposables;

    /**
     * Continuation token from the latest response. Empty or null means the server has no further
     * page, and loadMore reports that as no more items.
     */
    private String nextCallback;

    private String artistId;

    private List<ArtistSongs.SongListBean> songs;


    public ArtistSongsPresenter(String artistId, ListContract.ListView<ArtistSongs.SongListBean> view) {
        this.artistId = artistId;
        this.view = view;
        disposables = new CompositeDisposable();
    }

    @Override
    public void start() {
        songs = new ArrayList<>();
        refresh();
    }

    @Override
    public void stop() {
        // clear disposes pending requests but, unlike dispose, leaves the container usable, so a
        // later refresh or loadMore can still add to it.
        disposables.clear();
    }

    @Override
    public void loadMore() {
        if (TextUtils.isEmpty(nextCallback)) {


            view.setHasMore(false);
        } else {
            BaseObserver<ArtistSongs> observer = new BaseObserver<ArtistSongs>() {
                @Override
                public void onComplete() {
                    // Reads the token that onSuccess stored from this page, so the view's "has
                    // more" state follows the server's answer.
                    view.setHasMore(!TextUtils.isEmpty(nextCallback));
                }


                @Override
                public void onError(Throwable e) {
                    // A failed page leaves the token unchanged, so reporting more items lets the
                    // user retry the same page.
                    view.setHasMore(true);
                }

                @Override
                public void onSuccess(ArtistSongs artistSongs) {
                    nextCallback = artistSongs.callback;
                    if (artistSongs.songList != null) {
                        songs.addAll(artistSongs.songList);
                    }
                    view.showItems(songs);
                }

            };

            QuasaToApplication.getAppComponent().getApiClient().getApiService().ktvArtlistSongsMore(nextCallback).compose(
                    RxCache.passThroughTransformer()).subscribe(observer);
            disposables.add(observer.getDisposable());
        }
    }

    @Override
    public void refresh() {
        view.showLoading();
        BaseObserver<ArtistSongs> observer = new BaseObserver<ArtistSongs>() {
            @Override
            public void onComplete() {
                view.hideLoading();
            }

            @Override
            public void onError(Throwable e) {
                view.hideLoading();
                view.showError(e.getMessage());
            }

            @Override
            public void onSuccess(ArtistSongs artistSongs) {
                nextCallback = artistSongs.callback;
                if (artistSongs.songList != null) {
                    // The response's own list becomes the shared list that loadMore appends to.
                    // With a null songList, the earlier list and view stay as they were, though
                    // the token is still updated.
                    songs = artistSongs.songList;
                    view.showItems(songs);
                }
            }
        };

        // Page index 0 asks for the first page; every later page goes through the token instead.
        QuasaToApplication.getAppComponent().getApiClient().getApiService().ktvArtlistSongs(artistId, 0).compose(
                RxCache.passThroughTransformer()).subscribe(observer);
        disposables.add(observer.getDisposable());
    }
}
