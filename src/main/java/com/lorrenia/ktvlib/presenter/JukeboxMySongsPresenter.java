/*
 * Loads the signed-in user's KTV songs into a list view, a page at a time. loadMore requests the
 * first page for the current user id and replaces the list. refresh requests the following page
 * with the token in nextPageCallback and appends it to the list. Both methods share the songs list
 * and the token, and each reply tells the view through setRefreshing3 whether another page exists.
 * start must run first because it creates songs, and stop cancels any request still in flight.
 */
package com.lorrenia.ktvlib.presenter;

import android.text.TextUtils;

import com.lorrenia.framework.utils.Logger2;
import com.lorrenia.framework.utils.rx.BaseObserver;
import com.lorrenia.framework.utils.rx.RxCache;
import com.lorrenia.quasato.general.bean.SongList;
import com.lorrenia.quasato.general.collab.ListContract;
import com.lorrenia.quasato.ktv.network.KtvHttpClient;
import com.lorrenia.quasato.user.UserManager;

import java.util.ArrayList;
import java.util.List;

public class JukeboxMySongsPresenter implements ListContract.ListPresenter {

    private ListContract.ListView<SongList.Song> view;
    private io.reactivex.disposables.CompositeDisposable disposables;
    /**
     * Created only in start, so start must come before loadMore and refresh, whose callbacks write
     * into this list.
     */
    private List<SongList.Song> songs;
    /**
     * Token from the last reply that names the next page; null or empty means no further page.
     */
    private String nextPageCallback;

    public JukeboxMySongsPresenter(ListContract.ListView<SongList.Song> view) {
        this.view = view;
        this.disposables = new io.reactivex.disposables.CompositeDisposable();
    }

    @Override
    public void start() {
        this.songs = new ArrayList<>();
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
                    // Appends rather than replaces: 15 songs plus a page of 10 shows 25.
                    songs.addAll(data.song_list);
                    view.showItems(songs);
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
                    .SongMore(nextPageCallback)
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
                Logger2.debug("JukeboxMySongsPresenter",
                        "mNextPageCallback:" + nextPageCallback);
                // Clearing first makes this a full reload: pages appended by refresh are dropped
                // and only the first page is shown.
                songs.clear();
                songs.addAll(songList.song_list);
                view.showItems(songs);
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
        // TextUtils.isEmpty covers null as well, so a missing user id is sent as "" and never as
        // null.
        String userId = UserManager.INSTANCE.getUserId();
        KtvHttpClient.instance.getApi()
                .myKtvSongs(TextUtils.isEmpty(userId) ? "" : userId)
                .compose(RxCache.passThroughTransformer())
                .subscribe(subscriber);
        disposables.add(subscriber.getDisposable());
    }

}
