/*
 * Loads one song list for a list view, choosing one of four API endpoints from the type and source
 * codes, then pages on with the callback token the server returns. Unlike the other presenters,
 * this one runs injection and creates the list in the constructor, so the API client is ready
 * before start. start loads the first page only when autoLoad is true, which lets a screen call
 * loadMore itself at a later time. refresh appends the next page to the shown list, and stop
 * cancels pending requests through the shared CompositeDisposable.
 */
package com.lorrenia.quasato.presenter;

import android.text.TextUtils;

import com.lorrenia.framework.utils.rx.BaseObserver;
import com.lorrenia.quasato.QuasaToApplication;
import com.lorrenia.quasato.api.QuasatoApiClient;
import com.lorrenia.quasato.component.FragmentComponent;
import com.lorrenia.quasato.general.bean.SongList;
import com.lorrenia.quasato.general.collab.ListContract;

import java.util.ArrayList;
import java.util.List;

import javax.inject.Inject;

/**
 * 同一界面上加载不同接口的歌单
 */

public class SongListPresenter2 implements ListContract.ListPresenter {
    private int type;
    private int source;
    private String callback;
    private ListContract.ListView<SongList.Song> view;
    private io.reactivex.disposables.CompositeDisposable disposables;
    private List<SongList.Song> songs;
    /**
     * Defaults to true; setAutoLoad affects loading only if it is called before start.
     */
    private boolean autoLoad = true;

    @Inject
    QuasatoApiClient api;

    public SongListPresenter2(int type, int source, ListContract.ListView<SongList.Song> view) {
        this.view = view;
        this.type = type;
        this.source = source;
        disposables = new io.reactivex.disposables.CompositeDisposable();

        FragmentComponent.builder()
                .appComponent(QuasaToApplication.getAppComponent())
                .build().inject(this);
        songs = new ArrayList<>();
    }

    @Override
    public void start() {
        if (autoLoad) {
            loadMore();
        }
    }

    @Override
    public void stop() {
        disposables.clear();
    }

    @Override
    public void refresh() {
        if (TextUtils.isEmpty(callback)) {
            view.setHasMore(false);
        } else {
            BaseObserver<SongList> observer = new BaseObserver<SongList>() {

                @Override
                public void onError(Throwable e) {
                    // On failure the view can still ask for more, and because the token is
                    // unchanged a retry requests the same page.
                    view.setHasMore(true);
                }

                @Override
                public void onNext(SongList songList) {
                    callback = songList.callback;
                    // If songs is the first response's list, later pages are appended into that
                    // same list.
                    songs.addAll(songList.song_list);
                    view.showItems(songs);
                    // hasMore is set here from the new token and is set again by the same rule in
                    // onComplete.
                    if (!TextUtils.isEmpty(callback)) {
                        view.setHasMore(true);
                    } else {
                        view.setHasMore(false);
                    }
                }

                @Override
                public void onComplete() {
                    view.setHasMore(!TextUtils.isEmpty(callback));
                }
            };
            api.fetchSongMore(callback, observer);
            disposables.add(observer.getDisposable());
        }
    }

    @Override
    public void loadMore() {
        view.showLoading();
        BaseObserver<SongList> observer = new BaseObserver<SongList>() {

            @Override
            public void onNext(SongList songList) {
                // The token is saved even when song_list is null, so paging can go on.
                callback = songList.callback;
                if (songList.song_list != null) {
                    songs = songList.song_list;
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
        // type 1 uses the free endpoints and type 2 the VIP ones; within each, source 2 asks for
        // the new list and source 1 for the hot list. Any other combination makes no request.
        if (type == 1) {
            if (source == 2) {
                api.fetchFreeSongsNew(observer);
            } else if (source == 1) {
                api.fetchFreeSongsHot(observer);
            }
        } else if (type == 2) {
            if (source == 2) {
                api.fetchVipSongsNew(observer);
            } else if (source == 1) {

                api.fetchVipSongsHot(observer);
            }
        }
        disposables.add(observer.getDisposable());
    }

    /**
     * Has effect only before start runs.
     */
    public void setAutoLoad(boolean autoLoad) {
        this.autoLoad = autoLoad;
    }
}
