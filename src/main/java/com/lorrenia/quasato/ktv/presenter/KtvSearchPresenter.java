/*
 * Runs karaoke song searches, pages through the results, and adds or removes single songs in a
 * room's song list. search resets paging to page 1 and replaces the shown list. loadMore requests
 * the next page and appends to that list, so it needs a prior successful search. decorateSongs
 * tags every response with its page, each song's position, and whether the song's id is in
 * addedSongIds. updateRoomSong keeps that id list current after each successful add or delete, so
 * later pages mark those songs. All requests register in one CompositeDisposable that stop clears.
 */
package com.lorrenia.quasato.ktv.presenter;

import android.text.TextUtils;

import com.lorrenia.framework.log.EventLogger;
import com.lorrenia.framework.network.kit.ApiSubscriber;
import com.lorrenia.framework.utils.Logger2;
import com.lorrenia.framework.utils.rx.RxCache;
import com.lorrenia.quasato.QuasaToApplication;
import com.lorrenia.quasato.general.bean.RoomEditSongBean;
import com.lorrenia.quasato.general.bean.SearchSong;
import com.lorrenia.quasato.general.bean.SearchSongsBean;
import com.lorrenia.quasato.ktv.contract.KtvSearchContract;

import io.reactivex.disposables.CompositeDisposable;
import io.reactivex.functions.Function;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import retrofit2.Response;

public class KtvSearchPresenter implements KtvSearchContract.KtvSearchPresenterContract {

    private static final String TAG = KtvSearchPresenter.class.getSimpleName();

    private KtvSearchContract.KtvSearchView<List<SearchSong>> view;

    private CompositeDisposable disposables;
    /**
     * Ids of songs already in the room. The list passed to the constructor is kept as given, not
     * copied, and updateRoomSong changes it in place.
     */
    private List<String> addedSongIds; // 已添加的歌曲
    /**
     * Last page requested. loadMore moves it forward before its request and moves it back on
     * failure.
     */
    private int page = 1;
    private String keyword;
    private List<SearchSong> songs;

    public KtvSearchPresenter(KtvSearchContract.KtvSearchView<List<SearchSong>> view, List<String> addedSongIds) {
        this.view = view;
        disposables = new CompositeDisposable();
        this.addedSongIds = addedSongIds == null ? new ArrayList<>() : addedSongIds;
    }

    @Override
    public void start() {

    }

    @Override
    public void stop() {
        disposables.clear();
    }

    @Override
    public void search(String keyword) {
        this.keyword = keyword;
        final int requestPage = 1;
        view.showLoading();
        // The raw ApiSubscriber type makes onData receive Object, hence the cast to
        // SearchSongsBean.
        ApiSubscriber<SearchSongsBean> observer = new ApiSubscriber() {
            @Override
            public void onNetworkError() {
                view.showNetworkError();
            }

            @Override
            public void onData(Object o) {
                SearchSongsBean data = (SearchSongsBean) o;
                onSuccess(data);
            }

            @Override
            public void onFinish() {
                view.hideLoading();

            }

            @Override
            public void showError(int status, String msg) {
                view.showError();
            }


            public void onSuccess(SearchSongsBean searchSongsBean) {
                // The map step already ran decorateSongs on these same song objects. Running it
                // again sets the same page and positions, and marks any song whose id was added in
                // between.
                decorateSongs(searchSongsBean, requestPage);
                if (searchSongsBean.hasSuggest()) {
                    // Only the first suggestion is shown.
                    view.showSuggest(searchSongsBean.suggest.get(0));
                }
                // When the response carries recommended songs, they are shown instead of the plain
                // results. Only the plain-result branch logs the search event with the keyword.
                if (searchSongsBean.hasRecSongs()) {
                    songs = searchSongsBean.recSongs;
                    view.showRecSongs(songs);
                } else {
                    songs = searchSongsBean.songs;
                    view.showSongs(songs);
                    Map<String, Object> map = new HashMap<>();
                    map.put("keyword", keyword);
                    EventLogger.getInstance().log("search_result", "show_search_result_song_success",null , map );
                }
            }

        };
        // Reset before subscribing. The map step tags the songs with requestPage, the page asked
        // for, not with the page field, which a later loadMore may have changed.
        page = 1;
        Logger2.d(TAG, "xianfeng-->ktvSearchSongs");
        QuasaToApplication.getAppComponent().getApiClient().getApiService().ktvSearchSongs(keyword, page, 0).map(new Function() {
            @Override
            public Object apply(Object o) throws Exception {
                SearchSongsBean searchSongsBean = (SearchSongsBean) o;
                decorateSongs(searchSongsBean, requestPage);
                return searchSongsBean;
            }
        }).compose(RxCache.passThroughTransformer()).subscribe(observer);
        disposables.add(observer.getDisposable());
    }

    @Override
    public void loadMore() {
        // Captured before page moves, so the callbacks can tell whether their page is still the
        // latest. Example: page 2 gives requestPage 3 and page becomes 3. On failure page returns
        // to 2, so the next loadMore asks for 3 again. If a newer search or loadMore has already
        // moved page, it is left alone.
        final int requestPage = page + 1;
        ApiSubscriber<SearchSongsBean> apiSubscriber = new ApiSubscriber() {
            @Override
            public void onNetworkError() {
                if (page == requestPage) {
                    page--;
                }
            }

            @Override
            public void onData(Object o) {
                SearchSongsBean data = (SearchSongsBean) o;
                onSuccess(data);
            }

            @Override
            public void onFinish() {
                // In this presenter, setHasMore is only ever called with true.
                view.setHasMore(true);
            }

            @Override
            public void showError(int status, String msg) {
                if (page == requestPage) {
                    page--;
                }
            }

            public void onSuccess(SearchSongsBean searchSongsBean) {
                // Appends to the list set by the last search, choosing recommended or plain songs
                // by what this page contains.
                if (searchSongsBean.hasRecSongs()) {
                    songs.addAll(searchSongsBean.recSongs);
                    view.showRecSongs(songs);
                } else {
                    songs.addAll(searchSongsBean.songs);
                    view.showSongs(songs);
                }
            }
        };
        page++;
        Logger2.d(TAG, "xianfeng-->ktvSearchSongs-loadMore");
        QuasaToApplication.getAppComponent().getApiClient().getApiService().ktvSearchSongs(keyword, page, 0).map(new Function() {
            @Override
            public Object apply(Object o) throws Exception {
                SearchSongsBean searchSongsBean = (SearchSongsBean) o;
                decorateSongs(searchSongsBean, requestPage);
                return searchSongsBean;
            }
        }).compose(RxCache.passThroughTransformer()).subscribe(apiSubscriber);
        disposables.add(apiSubscriber.getDisposable());
    }

    // 添加/删除歌曲接口
    @Override
    public void updateRoomSong(boolean needDelete, long roomId, String songId) {
        // An empty or null id returns before any request is made.
        if (TextUtils.isEmpty(songId)) {
            return;
        }
        // The error, network and finish callbacks are empty, so a failed add or delete leaves both
        // the view and addedSongIds unchanged.
        ApiSubscriber<Response<Void>> observer = new ApiSubscriber() {

            @Override
            public void onData(Object o) {
                Response<Void> response = (Response<Void>) o;
                this.onSuccess(response);
            }

            @Override
            public void onFinish() {

            }

            @Override
            public void showError(int status, String msg) {

            }

            @Override
            public void onNetworkError() {

            }

            public void onSuccess(Response<Void> response) {
                // The view gets the new state: added after an add, not added after a delete.
                view.updateSongState(songId, !needDelete);
                if (needDelete) {
                    try {
                        // Any exception from removing the id is caught and ignored.
                        addedSongIds.remove(songId);
                    } catch (Exception e) {

                    }

                } else {
                    if (!TextUtils.isEmpty(songId)) {
                        addedSongIds.add(songId);
                    }
                }
            }
        };
        // Both branches send the same one-id RoomEditSongBean for the room; only the endpoint
        // differs, add or delete.
        if (!needDelete) {
            ArrayList<String> list = new ArrayList<>();
            list.add(songId);
            RoomEditSongBean songBean = new RoomEditSongBean(roomId, list);
            QuasaToApplication.getAppComponent().getApiClient().getApiService().addRoomSongs(songBean).compose(RxCache.passThroughTransformer()).subscribe(observer);
        } else {
            ArrayList<String> list = new ArrayList<>();
            list.add(songId);
            RoomEditSongBean songBean = new RoomEditSongBean(roomId, list);
            QuasaToApplication.getAppComponent().getApiClient().getApiService().deleteRoomSongs(songBean).compose(RxCache.passThroughTransformer()).subscribe(observer);
        }
        disposables.add(observer.getDisposable());
    }

    /**
     * Marks songs in place, using the recommended or the plain list depending on which one the
     * response carries. page is the page asked for and pos is the index within that page.
     * Recommended songs also get the recommend flag. A song whose id is in addedSongIds is marked
     * added with add state 2. Each song scans addedSongIds until the first match. Example: the
     * third song on page 2 gets page 2 and pos 2.
     */
    private void decorateSongs(SearchSongsBean searchSongsBean, int page) {
        if (searchSongsBean.hasRecSongs()) {
            List<SearchSong> songList = searchSongsBean.recSongs;
            int songSize = songList.size();
            for (int i = 0; i < songSize; i++) {
                SearchSong song = songList.get(i);
                song.setPage(page);
                song.setPos(i);
                song.setRecommend(true);
                for (String id : addedSongIds) {
                    if (song.id.equals(id)) {
                        song.setAdded(true);
                        song.setAddState(2);
                        break;
                    }
                }
            }
        } else {
            List<SearchSong> songList = searchSongsBean.songs;
            int songSize = songList.size();
            for (int i = 0; i < songSize; i++) {
                SearchSong song = songList.get(i);
                song.setPage(page);
                song.setPos(i);
                for (String id : addedSongIds) {
                    if (song.id.equals(id)) {
                        song.setAdded(true);
                        song.setAddState(2);
                        break;
                    }
                }
            }
        }
    }
}
