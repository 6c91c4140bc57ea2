/*
 * Presenter that runs artist searches for a keyword and loads further pages, sending each response
 * to a SearchView. search stores the keyword, cancels pending requests and asks for page 1.
 * loadHistory asks for the next page for that stored keyword and appends the result. Both go
 * through searchArtists, where applyPageInfo stamps every artist with its page and index on the io
 * thread before delivery on the main thread. apiService is filled by the component injection in
 * the constructor.
 */
package com.lorrenia.quasato.search.presenter;

import com.lorrenia.framework.network.kit.ApiSubscriber;
import com.lorrenia.quasato.QuasaToApplication;
import com.lorrenia.quasato.api.QuasatoApiClient;
import com.lorrenia.quasato.component.SearchActivityComponent;
import com.lorrenia.quasato.general.bean.SearchArtist;
import com.lorrenia.quasato.general.bean.SearchArtistsBean;
import com.lorrenia.quasato.general.collab.SearchContract;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.CompositeDisposable;
import io.reactivex.schedulers.Schedulers;

import java.util.ArrayList;
import java.util.List;

/**
 * 搜索大咖Presenter
 */
public class SearchArtistPresenter implements SearchContract.SearchPresenter {

    private static final String TAG = SearchArtistPresenter.class.getSimpleName();

    /**
     * Package-private so the generated members injector can assign it.
     */
    QuasatoApiClient apiService;

    private String keyword;
    // 当前页
    private int page = 1;
    private SearchContract.SearchView<List<SearchArtist>> view;
    private CompositeDisposable disposables;
    /**
     * Replaced by the list from each first-page response. loadHistory does not change it.
     */
    private List<SearchArtist> artists;

    public SearchArtistPresenter(SearchContract.SearchView<List<SearchArtist>> view) {
        this(view, 1);
    }

    public SearchArtistPresenter(SearchContract.SearchView<List<SearchArtist>> view, int type) {
        this.view = view;
        this.disposables = new CompositeDisposable();
        artists = new ArrayList<>();

        // After this injection apiService is set, so requests can be made once the constructor
        // returns.
        SearchActivityComponent.builder()
                .appComponent(QuasaToApplication.getAppComponent())
                .build()
                .inject(this);

    }

    @Override
    public void start() {

    }

    @Override
    public void unsubscribe() {
        // Disposes every pending search and page load. The container stays usable for later
        // requests.
        disposables.clear();
    }

    @Override
    public void search(String keyword) {
        this.keyword = keyword;
        view.hideLoading();

        class SearchSubscriber extends ApiSubscriber<SearchArtistsBean> {

            @Override
            public void onData(SearchArtistsBean searchArtistsBean) {
                onSuccess(searchArtistsBean);
            }

            public void onSuccess(SearchArtistsBean searchUserBean) {
                // Only the first suggestion is passed to the view.
                if (searchUserBean.hasSuggest()) {
                    view.showSearchError(searchUserBean.suggest.get(0));
                }
                // A recommended result goes to showHistoryItem instead of showResult. In both
                // cases artists is replaced by the list that is shown.
                if (searchUserBean.isRecResult()) {
                    artists = searchUserBean.recArtists;
                    view.showHistoryItem(artists);
                } else {
                    artists = searchUserBean.artists;
                    view.showResult(artists);
                }
            }

            @Override
            public void onFinish() {
                view.hideKeyboard();
                // setLoadingMore(true) lets the view ask for further pages.
                view.setLoadingMore(true);
            }

            @Override
            public void showError(int code, String message) {
                view.showSearching();
            }

            @Override
            public void onNetworkError() {
                view.showEmpty();
            }
        }

        // A new search starts again at page 1. The page is set before the request, so
        // markSearchPage stamps items with 1. Requests still in flight for the old query are dropped.
        disposables.clear();
        page = 1;
        SearchSubscriber subscriber = new SearchSubscriber();
        apiService.searchArtists(keyword, page)
                .map(searchArtistsBean -> markSearchPage(searchArtistsBean))
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(subscriber);
        // Tracked so that a later search or unsubscribe can cancel it.
        disposables.add(subscriber.getDisposable());

    }

    /**
     * Always stamps page 1, whatever the page field holds.
     */
    private SearchArtistsBean markSearchPage(SearchArtistsBean it) throws Exception {
        applyPageInfo(it, 1);
        return it;
    }

    @Override
    public void loadHistory() {
        class LoadHistorySubscriber extends ApiSubscriber<SearchArtistsBean> {

            @Override
            public void onData(SearchArtistsBean searchArtistsBean) {
                onSuccess(searchArtistsBean);
            }

            public void onSuccess(SearchArtistsBean searchUserBean) {
                if (searchUserBean.isRecResult()) {
                    view.appendResult(searchUserBean.recArtists);
                } else {
                    view.appendResult(searchUserBean.artists);
                }
            }

            @Override
            public void onFinish() {
                view.setLoadingMore(true);
            }

            @Override
            public void showError(int code, String message) {
                // Undoes the increment made before the request, so the next call asks for the same
                // page again. Example: loading page 3 fails, page goes back to 2, and the next
                // call requests 3.
                page--;
            }

            @Override
            public void onNetworkError() {
                page--;
            }
        }

        // The increment happens before the request and the value is captured in requestPage. The
        // map step then stamps the page that was requested even if page changes before the
        // response arrives.
        page++;
        final int requestPage = page;
        LoadHistorySubscriber subscriber = new LoadHistorySubscriber();
        apiService.searchArtists(keyword, requestPage)
                .map(searchArtistsBean -> markLoadMorePage(searchArtistsBean, requestPage))
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(subscriber);
        // Added so a new search or unsubscribe cancels a pending page load.
        disposables.add(subscriber.getDisposable());

    }

    private SearchArtistsBean markLoadMorePage(SearchArtistsBean it, int requestPage) throws Exception {
        applyPageInfo(it, requestPage);
        return it;
    }

    /**
     * Sets the page and a zero-based position on every artist in whichever list the response uses.
     * In a recommended result, artists with isArtist set are also flagged as recommended. A null
     * list is skipped. Example: the third artist on page 2 gets page 2 and pos 2.
     */
    private void applyPageInfo(SearchArtistsBean searchArtistsBean, int page) {
        if (searchArtistsBean.isRecResult()) {
            if (searchArtistsBean.recArtists != null) {
                List<SearchArtist> searchArtists = searchArtistsBean.recArtists;
                for (int i = 0, size = searchArtists.size(); i < size; ++i) {
                    SearchArtist searchUser = searchArtists.get(i);
                    searchUser.setPage(page);
                    searchUser.setPos(i);

                    if (searchUser.isArtist) {
                        searchUser.setRecommend(true);
                    }
                }
            }
        } else if (searchArtistsBean.artists != null) {
            List<SearchArtist> searchArtists = searchArtistsBean.artists;
            for (int i = 0, size = searchArtists.size(); i < size; ++i) {
                SearchArtist searchUser = searchArtists.get(i);
                searchUser.setPage(page);
                searchUser.setPos(i);
            }
        }
    }

}
