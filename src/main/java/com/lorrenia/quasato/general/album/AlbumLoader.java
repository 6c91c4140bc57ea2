/*
 * Wraps AlbumPresenter requests in throwaway EmptyAlbumView subclasses so that each request ends
 * in one AlbumLoadCallback call instead of separate view events. Data flows from the presenter's
 * view events (showAlbumPage, onError, onRequestFinished) into the callback's success and finished
 * flags, the album, the count and the caller's extra. loadAlbumCached also shares the static
 * pendingLoads map. The first caller for a key creates the waiting list and sends the request,
 * later callers only join that list, and the first view event for the request takes the list and
 * answers everyone on it.
 */
package com.lorrenia.quasato.general.album;

import android.util.Pair;

import com.lorrenia.quasato.general.album.base.AlbumCache;
import com.lorrenia.quasato.general.bean.UserAlbum;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.ConcurrentHashMap;

/**
 * 辅助类
 */
public class AlbumLoader {

    /**
     * Maps a recording id to the (extra, callback) pairs waiting on its request; an entry exists
     * only from the first call until one of the three view events removes it.
     */
    private static ConcurrentHashMap<String, List<Pair<Object, AlbumLoadCallback>>> pendingLoads = new ConcurrentHashMap<>();

    /**
     * Loads the current user's album through loadUserAlbum; the extra passed back is always null,
     * and on failure the callback still receives the album held in AlbumCache with its totalNum,
     * marked success false.
     */
    public static void loadAlbum(final AlbumLoadCallback<Void> callback) {
        AlbumPresenter presenter = new AlbumPresenter(new EmptyAlbumView() {
            @Override
            public void showAlbumPage(UserAlbum album, int n, boolean more) {
                if (callback != null) {
                    callback.onAlbumLoadCallBack(true, false, album, n, null);
                }
            }

            @Override
            public void onError(int ret, String msg) {
                if (callback != null) {
                    UserAlbum album = AlbumCache.getInstance().getAlbum();
                    callback.onAlbumLoadCallBack(false, false, album, album.totalNum, null);
                }
            }

            @Override
            public void onRequestFinished() {
                // Reached when the presenter sees a network error; here it is reported exactly
                // like onError, with finished left false, unlike the other two loaders.
                if (callback != null) {
                    UserAlbum album = AlbumCache.getInstance().getAlbum();
                    callback.onAlbumLoadCallBack(false, false, album, album.totalNum, null);
                }
            }
        });
        presenter.loadUserAlbum();
    }

    // 同一 key 的请求只发一次，结果分发给所有等待中的回调
    public static <T> void loadAlbumCached(final String key, final T extra, AlbumLoadCallback<T> callback) {
        if (pendingLoads.containsKey(key)) {
            pendingLoads.get(key).add(new Pair<Object, AlbumLoadCallback>(extra, callback));
        } else {
            // The list is stored before the request is sent, so a caller arriving while it is in
            // flight is queued rather than starting a second request.
            pendingLoads.put(key, new ArrayList<Pair<Object, AlbumLoadCallback>>());
            pendingLoads.get(key).add(new Pair<Object, AlbumLoadCallback>(extra, callback));
            AlbumPresenter presenter = new AlbumPresenter(new EmptyAlbumView() {
                @Override
                public void showAlbumPage(UserAlbum album, int n, boolean more) {
                    // remove rather than get takes the list out before any callback runs, so a
                    // callback that calls loadAlbumCached again with the same key starts a new
                    // request; the null check covers an entry already taken.
                    List<Pair<Object, AlbumLoadCallback>> list = pendingLoads.remove(key);
                    if (list != null) {
                        for (Pair<Object, AlbumLoadCallback> pair : list) {
                            if (pair.second != null) {
                                // Each waiter gets back the extra it passed, e.g. two calls with
                                // extras "a" and "b" yield two callbacks with the same album and n
                                // but their own extra.
                                pair.second.onAlbumLoadCallBack(true, false, album, n, pair.first);
                            }
                        }
                    }
                }

                @Override
                public void onError(int ret, String msg) {
                    List<Pair<Object, AlbumLoadCallback>> list = pendingLoads.remove(key);
                    if (list != null) {
                        for (Pair<Object, AlbumLoadCallback> pair : list) {
                            if (pair.second != null) {
                                pair.second.onAlbumLoadCallBack(false, false, null, 0, pair.first);
                            }
                        }
                    }
                }

                @Override
                public void onRequestFinished() {
                    List<Pair<Object, AlbumLoadCallback>> list = pendingLoads.remove(key);
                    if (list != null) {
                        for (Pair<Object, AlbumLoadCallback> pair : list) {
                            if (pair.second != null) {
                                // finished true marks a network failure; a server error (onError)
                                // reports false, and both carry a null album and n of 0.
                                pair.second.onAlbumLoadCallBack(false, true, null, 0, pair.first);
                            }
                        }
                    }
                }
            });
            presenter.loadRecordingAlbum(key);
        }
    }

    /**
     * No coalescing here: every call sends its own request by user id, and the extra is handed
     * back unchanged on every outcome.
     */
    public static <T> void loadAlbumById(String userId, final T extra, final AlbumLoadCallback<T> callback) {
        AlbumPresenter presenter = new AlbumPresenter(new EmptyAlbumView() {
            @Override
            public void showAlbumPage(UserAlbum album, int n, boolean more) {
                if (callback != null) {
                    callback.onAlbumLoadCallBack(true, false, album, n, extra);
                }
            }

            @Override
            public void onError(int ret, String msg) {
                if (callback != null) {
                    callback.onAlbumLoadCallBack(false, false, null, 0, extra);
                }
            }

            @Override
            public void onRequestFinished() {
                if (callback != null) {
                    callback.onAlbumLoadCallBack(false, true, null, 0, extra);
                }
            }
        });
        presenter.loadAlbumById(userId);
    }

    /**
     * success is true only when showAlbumPage fired; finished is true only for a network failure
     * in loadAlbumCached and loadAlbumById.
     */
    public interface AlbumLoadCallback<T> {
        void onAlbumLoadCallBack(boolean success, boolean finished, UserAlbum album, int n, T extra);
    }
}
