/*
 * Loads the songs of one jukebox song library into a list view, a page at a time. loadMore
 * requests the first page for songLibraryId and replaces the list. refresh requests the following
 * page with the token kept in nextPageCallback and appends it to the list. Both methods share the
 * items list and the token, and each reply tells the view through setRefreshing3 whether another
 * page exists. start must run first because it creates items, and stop cancels any request still
 * in flight.
 */
package com.lorrenia.ktvlib.presenter;

import android.text.TextUtils;

import com.lorrenia.framework.utils.Logger2;
import com.lorrenia.framework.utils.rx.BaseObserver;
import com.lorrenia.framework.utils.rx.RxCache;
import com.lorrenia.quasato.general.bean.SongList;
import com.lorrenia.quasato.general.collab.ListContract;
import com.lorrenia.quasato.ktv.network.KtvHttpClient;

import java.util.ArrayList;
import java.util.List;

public class JukeboxLibraryPresenter implements ListContract.ListPresenter {

    private ListContract.ListView<SongList.Song> view;
    private io.reactivex.disposables.CompositeDisposable disposables;
    /**
     * Created only in start, so start must come before loadMore and refresh, whose callbacks write
     * into this list.
     */
    private List<SongList.Song> items;
    private long songLibraryId;
    /**
     * Token from the last reply that names the next page; null or empty means no further page.
     */
    private String nextPageCallback;

    public JukeboxLibraryPresenter(ListContract.ListView<SongList.Song> view, long songLibraryId) {
        this.view = view;
        this.songLibraryId = songLibraryId;

        this.disposables = new io.reactivex.disposables.CompositeDisposable();
    }

    @Override
    public void start() {
        this.items = new ArrayList<>();
        loadMore();
    }

    @Override
    public void stop() {
        // clear disposes every pending request so no callback reaches the view afterwards, but it
        // keeps the composite usable for a later start.
        disposables.clear();
    }

    @Override
    public void refresh() {
        // With no token there is no next page, so the view is told there is nothing more and no
        // request is sent.
        if (TextUtils.isEmpty(nextPageCallback)) {
            view.setRefreshing3(false);
        } else {
            BaseObserver<SongList> subscriber = new BaseObserver<SongList>() {
                @Override
                public void onSuccess(SongList data) {
                    nextPageCallback = data.callback;
                    // Appends rather than replaces: a list of 20 plus a page of 20 shows 40 items.
                    items.addAll(data.song_list);
                    view.showItems(items);
                    if (!TextUtils.isEmpty(nextPageCallback)) {
                        view.setRefreshing3(true);
                    } else {
                        view.setRefreshing3(false);
                    }
                }

                @Override
                public void onError(Throwable e) {
                    view.setRefreshing3(true);
                }

                @Override
                public void onComplete() {
                    // Passes true only while the latest reply left a non-empty token.
                    view.setRefreshing3(!TextUtils.isEmpty(nextPageCallback));
                }
            };
            KtvHttpClient.instance.getApi()
                    .ktvJukeboxSongLibraryMore(nextPageCallback)
                    .compose(RxCache.passThroughTransformer())
                    .subscribe(subscriber);
            disposables.add(subscriber.getDisposable());
        }
    }

    @Override
    public void loadMore() {
        // showEmpty is called on the view before the first-page request is sent.
        view.showEmpty();
        BaseObserver<SongList> subscriber = new BaseObserver<SongList>() {
            @Override
            public void onSuccess(SongList songList) {
                nextPageCallback = songList.callback;
                Logger2.debug("JukeboxLibraryPresenter", "mNextPageCallback:" + nextPageCallback);
                // Clearing first makes this a full reload: pages appended by refresh are dropped
                // and only the first page is shown.
                items.clear();
                items.addAll(songList.song_list);
                view.showItems(items);
            }

            @Override
            public void onError(Throwable e) {
                view.hideLoading();
                view.showError(e.getMessage());
            }

            @Override
            public void onComplete() {
                view.hideLoading();
                if (!TextUtils.isEmpty(nextPageCallback)) {
                    view.setRefreshing3(true);
                } else {
                    view.setRefreshing3(false);
                }
            }
        };
        KtvHttpClient.instance.getApi()
                .ktvJukeboxSongLibrary(songLibraryId, 1, 0)
                .compose(RxCache.passThroughTransformer())
                .subscribe(subscriber);
        disposables.add(subscriber.getDisposable());
    }

}
