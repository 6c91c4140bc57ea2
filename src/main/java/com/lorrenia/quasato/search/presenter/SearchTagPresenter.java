/*
 * Runs the tag-tab search with paging. search() requests page 1 and replaces the shown list;
 * loadHistory() requests the next page and appends it. Both map steps stamp each tag with its page
 * number and its position within that page before the subscriber runs on the main thread. Paging
 * state is kept in page and keyword, so search must run before loadHistory.
 */
package com.lorrenia.quasato.search.presenter;

import com.lorrenia.framework.log.EventLogger;
import com.lorrenia.framework.network.kit.ApiSubscriber;
import com.lorrenia.quasato.QuasaToApplication;
import com.lorrenia.quasato.api.QuasatoApiClient;
import com.lorrenia.quasato.component.SearchActivityComponent;
import com.lorrenia.quasato.general.bean.SearchTag;
import com.lorrenia.quasato.general.bean.SearchTagBean;
import com.lorrenia.quasato.general.collab.SearchContract;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.CompositeDisposable;
import io.reactivex.functions.Function;
import io.reactivex.schedulers.Schedulers;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class SearchTagPresenter implements SearchContract.SearchPresenter {
    QuasatoApiClient api;

    private SearchContract.SearchView<List<SearchTag>> view;
    private CompositeDisposable disposables;
    private String keyword;
    /**
     * Replaced by the latest page-1 tag list on each successful search; load-more pages go
     * straight to the view and are not added here.
     */
    private List<SearchTag> tags;
    private int page = 1;

    public SearchTagPresenter(SearchContract.SearchView<List<SearchTag>> view) {
        this.view = view;
        disposables = new CompositeDisposable();
        tags = new ArrayList<>();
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
        ApiSubscriber<SearchTagBean> subscriber = new ApiSubscriber<SearchTagBean>() {
            @Override
            public void onData(SearchTagBean data) {
                onSuccess(data);
            }

            public void onSuccess(SearchTagBean data) {
                view.appendResult(data.getTags());
            }

            @Override
            public void showError(int code, String message) {
                // Undoes the increment at 610 so a failed page is requested again next time; for
                // example page 3 fails, page returns to 2, and the next call asks for 3.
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
        // Unlike the song presenter, earlier requests are not cancelled here; their subscribers
        // stay in disposables until unsubscribe().
        page++;
        final int requestPage = page;
        api.searchTags(keyword, requestPage)
                .map(new Function<SearchTagBean, SearchTagBean>() {
                    @Override
                    public SearchTagBean apply(SearchTagBean item) throws Exception {
                        // Runs on the io thread before delivery, using the page captured in
                        // requestPage rather than the field, which can change meanwhile.
                        markTagPages(item.getTags(), requestPage);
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
        ApiSubscriber<SearchTagBean> subscriber = new ApiSubscriber<SearchTagBean>() {
            @Override
            public void onData(SearchTagBean data) {
                onSuccess(data);
            }

            public void onSuccess(SearchTagBean data) {
                tags = data.getTags();
                view.showResult(tags);
                // Logs the success event with the keyword to both loggers; the failure callbacks
                // log nothing.
                com.lorrenia.quasato.analytics.EventLogger.getInstance(QuasaToApplication.getAppContext()).logEvent("search",
                        "show_search_result_people_success", SearchTagPresenter.this.keyword);
                Map<String, Object> map = new HashMap<>();
                map.put("keyword", SearchTagPresenter.this.keyword);
                EventLogger.getInstance().logEvent("search_result", "show_search_result_people_success", null, map);
            }

            @Override
            public void showError(int code, String message) {
                // A server error returns the view to its searching state; a network error shows
                // the empty state.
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
        // Resets paging so the next loadHistory asks for page 2.
        page = 1;
        api.searchTags(keyword, page)
                .map(new Function<SearchTagBean, SearchTagBean>() {
                    @Override
                    public SearchTagBean apply(SearchTagBean item) throws Exception {
                        markTagPages(item.getTags(), 1);
                        return item;
                    }
                })
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(subscriber);
        disposables.add(subscriber.getDisposable());

    }

    /**
     * Positions start at 0 for every page, so a tag is identified by the (page, pos) pair; the
     * third tag of page 2 gets page 2, pos 2.
     */
    private void markTagPages(List<SearchTag> data, int pages) {
        for (int users = 0, usersMax = data.size(); users < usersMax; users++) {
            SearchTag item = data.get(users);
            item.setPage(pages);
            item.setPos(users);
        }
    }
}
