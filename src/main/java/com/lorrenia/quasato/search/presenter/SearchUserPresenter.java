/*
 * Runs the people-tab search with paging. search() requests page 1 and replaces the shown list;
 * loadHistory() requests the next page and appends it. The API emits a bare List<SearchUser>,
 * which the map step stamps with page and position on the io thread before the main-thread
 * subscriber passes it to the view. search must run first because loadHistory reuses its keyword
 * and page.
 */
package com.lorrenia.quasato.search.presenter;

import com.lorrenia.framework.log.EventLogger;
import com.lorrenia.framework.network.kit.ApiSubscriber;
import com.lorrenia.quasato.QuasaToApplication;
import com.lorrenia.quasato.api.QuasatoApiClient;
import com.lorrenia.quasato.component.SearchActivityComponent;
import com.lorrenia.quasato.general.bean.SearchUser;
import com.lorrenia.quasato.general.collab.SearchContract;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.CompositeDisposable;
import io.reactivex.functions.Function;
import io.reactivex.schedulers.Schedulers;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class SearchUserPresenter implements SearchContract.SearchPresenter {
    QuasatoApiClient api;

    private SearchContract.SearchView<List<SearchUser>> view;
    private CompositeDisposable disposables;
    private String keyword;
    /**
     * Holds the latest page-1 list from search; appended pages are not added here.
     */
    private List<SearchUser> users;
    private int page = 1;

    public SearchUserPresenter(SearchContract.SearchView<List<SearchUser>> view) {
        this.view = view;
        disposables = new CompositeDisposable();
        users = new ArrayList<>();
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
        ApiSubscriber<List<SearchUser>> subscriber = new ApiSubscriber<List<SearchUser>>() {
            @Override
            public void onData(List<SearchUser> data) {
                onSuccess(data);
            }

            public void onSuccess(List<SearchUser> data) {
                view.appendResult(data);
            }

            @Override
            public void showError(int code, String message) {
                // Undoes the increment at 762, so the failed page is asked for again on the next
                // call.
                page --;
            }

            @Override
            public void onNetworkError() {
                page --;
            }

            @Override
            public void onFinish() {
                view.setLoadingMore(true);
            }

        };
        // requestPage freezes the page number for the map step, which runs later on the io thread.
        page++;
        final int requestPage = page;
        api.searchPeople(keyword, requestPage)
                .map(new Function<List<SearchUser>, List<SearchUser>>() {
                    @Override
                    public List<SearchUser> apply(List<SearchUser> item) throws Exception {
                        // Marks the list in place and returns the same list object to the
                        // subscriber.
                        markUserPages(item, requestPage);
                        return item;
                    }
                })
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(subscriber);
        disposables.add(subscriber.getDisposable());

    }

    @Override
    public void search(String keyword) {
        this.keyword = keyword;
        view.hideLoading();
        ApiSubscriber<List<SearchUser>> subscriber = new ApiSubscriber<List<SearchUser>>() {
            @Override
            public void onData(List<SearchUser> data) {
                onSuccess(data);
            }

            public void onSuccess(List<SearchUser> data) {
                // Stores the server's list object itself rather than a copy.
                users = data;
                view.showResult(users);
                // Logs the success event with the keyword to both loggers; the failure callbacks
                // log nothing.
                com.lorrenia.quasato.analytics.EventLogger.getInstance(QuasaToApplication.getAppContext()).logEvent("search",
                        "show_search_result_people_success", SearchUserPresenter.this.keyword);
                Map<String, Object> map = new HashMap<>();
                map.put("keyword", SearchUserPresenter.this.keyword);
                EventLogger.getInstance().logEvent("search_result", "show_search_result_people_success", null, map);
            }

            @Override
            public void showError(int code, String message) {
                // A server error returns the view to its searching state, while a network error
                // shows the empty state.
                view.showSearching();
            }

            @Override
            public void onNetworkError() {
                view.showEmpty();
            }

            @Override
            public void onFinish() {
                view.hideKeyboard();
                view.setLoadingMore(true);
            }

        };
        // Earlier requests are not cleared before this one, so a slow older response can still
        // reach the view.
        page = 1;
        api.searchPeople(keyword, page)
                .map(new Function<List<SearchUser>, List<SearchUser>>() {
                    @Override
                    public List<SearchUser> apply(List<SearchUser> item) throws Exception {
                        markUserPages(item, 1);
                        return item;
                    }
                })
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(subscriber);
        disposables.add(subscriber.getDisposable());

    }

    /**
     * Positions restart at 0 for each page; a user is located by page and pos together.
     */
    private void markUserPages(List<SearchUser> data, int pages) {
        for (int users = 0, usersMax = data.size(); users < usersMax; users++) {
            SearchUser item = data.get(users);
            item.setPage(pages);
            item.setPos(users);
        }
    }
}
