/*
 * Runs the combined "all" search and hands one SearchAllBean to the view. search() records the
 * keyword in history, then picks a request path by KtvSourceHelper.isFromKtv(ktvFrom). The normal
 * path calls searchAll, attaches the trend feed through fetchTrendFeed and marks items in
 * processResult. The KTV path calls searchKtvAll and marks items inline. Both paths end in the
 * same ApiSubscriber: success goes to showResult plus analytics, errors go to showEmpty, and
 * onFinish hides the keyboard. Every subscription goes into one CompositeDisposable that
 * unsubscribe() disposes.
 */
package com.lorrenia.quasato.search.presenter;

import com.lorrenia.framework.log.EventLogger;
import com.lorrenia.framework.network.kit.ApiSubscriber;
import com.lorrenia.framework.utils.Logger2;
import com.lorrenia.framework.utils.rx.RxCache;
import com.lorrenia.quasato.QuasaToApplication;
import com.lorrenia.quasato.api.QuasatoApiClient;
import com.lorrenia.quasato.component.SearchActivityComponent;
import com.lorrenia.quasato.general.bean.SearchAllBean;
import com.lorrenia.quasato.general.bean.SearchArtist;
import com.lorrenia.quasato.general.bean.SearchHistoryBean;
import com.lorrenia.quasato.general.bean.SearchSong;
import com.lorrenia.quasato.general.bean.SearchTag;
import com.lorrenia.quasato.general.bean.SearchUser;
import com.lorrenia.quasato.general.bean.TopicModel;
import com.lorrenia.quasato.general.collab.SearchContract;
import com.lorrenia.quasato.general.manager.GeneralManager;
import com.lorrenia.quasato.search.KtvSourceHelper;
import com.lorrenia.quasato.search.bean.SearchAllBeanM;
import com.lorrenia.quasato.trend.bean.TrendResponseModel;

import io.reactivex.ObservableSource;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.CompositeDisposable;
import io.reactivex.functions.Function;
import io.reactivex.schedulers.Schedulers;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class SearchAllPresenter2 implements SearchContract.SearchPresenter {

    /**
     * historyManager and api are package-private so SearchAllPresenterInjector can assign them,
     * which happens inside the constructor's inject call; search() dereferences both.
     */
    GeneralManager historyManager;
    QuasatoApiClient api;
    public static final String TAG = SearchAllPresenter2.class.getSimpleName();

    private SearchContract.SearchView<SearchAllBean> view;
    private CompositeDisposable disposables;
    private String keyword;
    private int page = 1;
    /**
     * Source marker passed to KtvSourceHelper.isFromKtv, both to choose the request path in
     * search() and to set the KTV flag on every song item.
     */
    private int ktvFrom;

    public SearchAllPresenter2(SearchContract.SearchView<SearchAllBean> view, int ktvFrom) {
        this.view = view;
        disposables = new CompositeDisposable();
        this.ktvFrom = ktvFrom;
        // Builds a component and injects this presenter, filling historyManager and api before any
        // caller can reach search().
        SearchActivityComponent.builder().appComponent(QuasaToApplication.getAppComponent()).build().inject(this);
    }

    @Override
    public void start() {

    }

    @Override
    public void unsubscribe() {
        disposables.dispose();
    }

    @Override
    public void loadHistory() {

    }

    @Override
    public void search(String keyword) {
        this.keyword = keyword;
        // History is written before the request is made, so the keyword is kept even when the
        // request later fails.
        historyManager.saveSearchHistory(new SearchHistoryBean(keyword, System.currentTimeMillis()));
        view.hideLoading();
        ApiSubscriber<SearchAllBean> subscriber = new ApiSubscriber<SearchAllBean>() {
            @Override
            public void onData(SearchAllBean data) {
                onSuccess(data);
            }

            public void onSuccess(SearchAllBean data) {
                view.showResult(data);
                // The conditions at 85 and 92 are exact opposites, so each result logs either
                // search_fail or show_search_result_all_success, each to both loggers. A result
                // that has only tags, topics or users counts as a failure because only singers and
                // songs are checked.
                if (data.hasRecSongs()) {
                    com.lorrenia.quasato.analytics.EventLogger.getInstance(QuasaToApplication.getAppContext()).logEvent("search",
                        "show_search_result_recommend");
                }
                if (!data.hasSingers() && !data.hasSongs()) {
                    com.lorrenia.quasato.analytics.EventLogger.getInstance(QuasaToApplication.getAppContext()).logEvent("search",
                        "search_fail", SearchAllPresenter2.this.keyword);
                    Map<String, Object> map = new HashMap<>();
                    map.put("keyword", SearchAllPresenter2.this.keyword);
                    EventLogger.getInstance().logEvent("search", "search_fail", null, map);
                }
                if (data.hasSingers() || data.hasSongs()) {
                    com.lorrenia.quasato.analytics.EventLogger.getInstance(QuasaToApplication.getAppContext()).logEvent(
                        "search", "show_search_result_all_success", SearchAllPresenter2.this.keyword);
                    Map<String, Object> map = new HashMap<>();
                    map.put("keyword", SearchAllPresenter2.this.keyword);
                    EventLogger.getInstance().logEvent("search_result", "show_search_result_all_success", null, map);
                }
            }

            @Override
            public void showError(int code, String message) {
                view.showEmpty();
            }

            @Override
            public void onNetworkError() {
                view.showEmpty();
            }

            @Override
            public void onFinish() {
                view.hideKeyboard();
            }

        };
        // isFromKtv(ktvFrom) decides the endpoint; the same subscriber serves both branches, so
        // the view sees identical callbacks either way.
        if (!KtvSourceHelper.isFromKtv(ktvFrom)) {
            // Normal path: the searchAll result is chained into fetchTrendFeed and then
            // processResult on the io scheduler, and the subscriber runs on the Android main
            // thread.
            api
                .searchAll(keyword, page)
                .flatMap(bSearchAll -> fetchTrendFeed(keyword, bSearchAll))
                .map(this::processResult)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(subscriber);
        } else {
            // The KTV chain below sets no schedulers of its own, so any thread switching comes
            // from the composed RxCache transformer.
            Logger2.debug(TAG, "jordan--->searchKtvAll");
            api.getApiService().searchKtvAll(keyword, page, 0)
                .map(new Function<SearchAllBean, SearchAllBean>() {
                    @Override
                    public SearchAllBean apply(SearchAllBean item) throws Exception {
                        // Does the same marking that processResult does on the normal path, so
                        // items from both paths carry page, position and flags.
                        SearchAllPresenter2.this.markResultItems(item);
                        return item;
                    }
                })
                .compose(RxCache.passThroughTransformer())
                .subscribe(subscriber);
        }
        // The disposable is read only after subscribe(), once the subscriber holds its upstream
        // link, so dispose() in unsubscribe() can cancel this request.
        disposables.add(subscriber.getDisposable());
    }

    // Attaches the trend feed for the keyword to the search result.
    private ObservableSource<SearchAllBeanM> fetchTrendFeed(String keyword, SearchAllBeanM searchAll) throws Exception {
        // onErrorReturnItem turns a failed trend request into the untouched search result, so a
        // trend failure never fails the search; feedList is simply left unset.
        return api.fetchSearchPostTweet(keyword, page)
            .map(trendResp -> attachFeedList(searchAll, trendResp))
            .onErrorReturnItem(searchAll);
    }

    /**
     * Mutates searchAll in place and returns that same instance, so the mapped item is the object
     * searchAll emitted.
     */
    private static SearchAllBeanM attachFeedList(SearchAllBeanM searchAll, TrendResponseModel trendResponseModel) throws Exception {
        searchAll.feedList = trendResponseModel.getFeedList();
        return searchAll;
    }

    private SearchAllBean processResult(SearchAllBean searchAll) throws Exception {
        markResultItems(searchAll);
        return searchAll;
    }

    /**
     * Stamps every result list in place with page 1 and a position that counts from 0 within that
     * list. For example, songs [a,b,c] get pos 0,1,2, and the artist list starts again at 0. Song
     * entries (best, songs, recSongs) also get the KTV flag. Each list is touched only when its
     * has* check passes.
     */
    private void markResultItems(SearchAllBean data) {
        if (data.hasBest() && data.best.song != null) {
            data.best.song.setKtvFrom(com.lorrenia.quasato.search.KtvSourceHelper.isFromKtv(ktvFrom));
        }
        if (data.hasSongs()) {
            List<SearchSong> songs = data.songs;
            for (int _songs = 0, _songsMax = songs.size(); _songs < _songsMax; _songs++) {
                SearchSong item = songs.get(_songs);
                item.setPage(1);
                item.setPos(_songs);
                item.setKtvFrom(com.lorrenia.quasato.search.KtvSourceHelper.isFromKtv(ktvFrom));
            }
        }

        if (data.hasSingers()) {
            List<SearchArtist> artists = data.artists;
            for (int _artists = 0, _artistsMax = artists.size(); _artists < _artistsMax; _artists++) {
                SearchArtist item = artists.get(_artists);
                item.setPage(1);
                item.setPos(_artists);
            }
        }

        if (data.hasTags()) {
            List<SearchTag> tags = data.tags;
            for (int _tags = 0, _tagsMax = tags.size(); _tags < _tagsMax; _tags++) {
                SearchTag item = tags.get(_tags);
                item.setPage(1);
                item.setPos(_tags);
            }
        }

        if (data.hasTopic()) {
            List<TopicModel> topics = data.topics;
            for (int _topics = 0, _topicsMax = topics.size(); _topics < _topicsMax; _topics++) {
                TopicModel item = topics.get(_topics);
                item.setPage(1);
                item.setPos(_topics);
            }
        }

        if (data.hasUsers()) {
            List<SearchUser> users = data.users;
            for (int _users = 0, _usersMax = users.size(); _users < _usersMax; _users++) {
                SearchUser item = users.get(_users);
                item.setPage(1);
                item.setPos(_users);
            }
        }

        // Only this list gets an explicit null check beside its has* test; recommended artists are
        // flagged as recommendations only when isArtist is true.
        if (data.hasRecSingers() && data.recArtists != null) {
            List<SearchArtist> recArtists = data.recArtists;
            for (int _Artists = 0, _ArtistsMax = recArtists.size(); _Artists < _ArtistsMax; _Artists++) {
                SearchArtist item = recArtists.get(_Artists);
                item.setPage(1);
                item.setPos(_Artists);
                if (item.isArtist)
                    item.setRecommend(true);
            }
        }

        // Recommended songs are all flagged as recommendations and also carry the KTV flag, unlike
        // recommended artists.
        if (data.hasRecSongs()) {
            List<SearchSong> recSongs = data.recSongs;
            for (int _songs = 0, _songsMax = recSongs.size(); _songs < _songsMax; _songs++) {
                SearchSong item = recSongs.get(_songs);
                item.setPage(1);
                item.setPos(_songs);
                item.setRecommend(true);
                item.setKtvFrom(com.lorrenia.quasato.search.KtvSourceHelper.isFromKtv(ktvFrom));
            }
        }
    }
}
