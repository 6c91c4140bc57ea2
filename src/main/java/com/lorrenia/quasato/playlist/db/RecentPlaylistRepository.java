/*
 * Keeps a list of recently used playlists, capped at 40, on top of RecentPlaylistStore, and turns
 * stored rows into beans whose media is decoded from JSON. The single instance owns one store.
 * Reads return a cold Observable that runs only when subscribed. Writes start at once on the io
 * scheduler and return before they complete. Loading also trims the table, so callers see at most
 * 40 entries, newest first in the store's order.
 */
package com.lorrenia.quasato.playlist.db;

import com.google.gson.Gson;
import com.lorrenia.framework.utils.ListUtils;
import com.lorrenia.framework.utils.rx.EmptyObserver;
import com.lorrenia.quasato.RecentPlaylistEntity;
import com.lorrenia.quasato.general.bean.Recordings;
import com.lorrenia.quasato.playlist.db.bean.RecentPlaylistBean;

import io.reactivex.Observable;
import io.reactivex.ObservableEmitter;
import io.reactivex.ObservableOnSubscribe;
import io.reactivex.schedulers.Schedulers;

import java.util.ArrayList;
import java.util.List;

public class RecentPlaylistRepository {


    /**
     * Created eagerly when the class loads; getInstance always returns this same object.
     */
    private static RecentPlaylistRepository sInstance = new RecentPlaylistRepository();

    private RecentPlaylistStore store = null;

    private RecentPlaylistRepository() {
        store = new RecentPlaylistStore();
    }

    public static RecentPlaylistRepository getInstance() {
        return sInstance;
    }

    /**
     * No scheduler is applied here, so the query and the JSON decoding run on the subscriber's
     * thread unless the caller adds subscribeOn. It emits exactly one list, which may be empty,
     * and then completes.
     */
    public Observable<List<RecentPlaylistBean>> loadRecent() {
        return Observable.create(new ObservableOnSubscribe<List<RecentPlaylistBean>>() {
            @Override
            public void subscribe(ObservableEmitter<List<RecentPlaylistBean>> e) throws Exception {
                List<RecentPlaylistEntity> loaded = store.loadAll();
                List<RecentPlaylistBean> result = new ArrayList<>();
                if (!ListUtils.isEmpty(loaded)) {
                    // For example, with 55 stored rows, indices 0 to 39 become beans and rows 40
                    // to 54 go to deletePlaylists below.
                    int length = loaded.size() > 40 ? 40 : loaded.size();
                    for (int i = 0; i < length; i++) {
                        RecentPlaylistEntity entity = loaded.get(i);
                        String content = entity.getMediaBeanString();
                        Recordings media = null;
                        try {
                            // A row whose JSON fails to parse still yields a bean, with a null
                            // media bean, so callers must check getMediaBean.
                            media = new Gson().fromJson(content, Recordings.class);
                        } catch (Exception ignore) {
                        }
                        RecentPlaylistBean recentPlaylistBean = new RecentPlaylistBean();
                        recentPlaylistBean.setRecentPlaylist(entity);
                        recentPlaylistBean.setMediaBean(media);
                        result.add(recentPlaylistBean);
                    }
                    // entries beyond the first 40 are pruned from the database
                    if (loaded.size() > 40) {
                        // These are the oldest rows, because loadAll sorts by GmtModify
                        // descending. Deletion is asynchronous, so onNext may fire before they are
                        // gone.
                        List<RecentPlaylistEntity> removed = loaded.subList(40, loaded.size());
                        deletePlaylists(removed);
                    }
                }
                e.onNext(result);
                e.onComplete();
            }
        });
    }


    public void savePlaylist(final String playlistId, final String playlistName, final String picture, final String picBg, final int num, final long gmtModify, final Recordings mediaBean) {
        // This call is fire-and-forget. The write runs on the io scheduler, and the method
        // returns before it finishes.
        Observable.create(new ObservableOnSubscribe<Void>() {
            @Override
            public void subscribe(ObservableEmitter<Void> e) throws Exception {
                // If serialization throws, json stays null and the row is still written with a
                // null media string.
                String json = null;
                try {
                    json = new Gson().toJson(mediaBean);
                } catch (Exception ignore) {
                }
                // The store upserts by playlist id, so saving the same id again overwrites that
                // row instead of adding a second one.
                store.upsertPlaylist(playlistId, playlistName, picture, picBg, num, gmtModify, json);
                e.onComplete();
            }
        }).subscribeOn(Schedulers.io()).subscribe(new EmptyObserver<>());
    }

    /**
     * Runs asynchronously like the other writes; in the store, an unknown id changes nothing.
     */
    public void removePlaylist(final String playlistId) {
        Observable.create(new ObservableOnSubscribe<Void>() {
            @Override
            public void subscribe(ObservableEmitter<Void> e) throws Exception {
                store.removePlaylist(playlistId);
                e.onComplete();
            }
        }).subscribeOn(Schedulers.io()).subscribe(new EmptyObserver<>());
    }

    public void clearRecent() {
        Observable.create(new ObservableOnSubscribe<Void>() {
            @Override
            public void subscribe(ObservableEmitter<Void> e) throws Exception {
                store.clearAll();
                e.onComplete();
            }
        }).subscribeOn(Schedulers.io()).subscribe(new EmptyObserver<>());
    }

    /**
     * Deletes exactly the given entities in one transaction on an io thread; loadRecent uses this
     * to prune rows past the limit of 40.
     */
    public void deletePlaylists(final List<RecentPlaylistEntity> recentlyEntities) {
        Observable.create(new ObservableOnSubscribe<Void>() {
            @Override
            public void subscribe(ObservableEmitter<Void> e) throws Exception {
                store.deleteAll(recentlyEntities);
                e.onComplete();
            }
        }).subscribeOn(Schedulers.io()).subscribe(new EmptyObserver<>());
    }
}
