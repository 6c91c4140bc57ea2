/*
 * Runs topic searches for a SearchView. search fetches page 1 and replaces the results, and
 * loadHistory fetches the next page and appends it. Both requests run on the io scheduler and
 * report on the main thread. Their disposables collect in one CompositeDisposable that unsubscribe
 * clears. The constructor injects the API client through SearchActivityComponent. Every topic is
 * stamped with its page and its index within that page before the view sees it.
 */
package com.lorrenia.quasato.search.presenter;

import com.lorrenia.framework.network.kit.ApiSubscriber;
import com.lorrenia.quasato.QuasaToApplication;
import com.lorrenia.quasato.analytics.EventLogger;
import com.lorrenia.quasato.api.QuasatoApiClient;
import com.lorrenia.quasato.component.SearchActivityComponent;
import com.lorrenia.quasato.general.bean.SearTopicResponse;
import com.lorrenia.quasato.general.bean.TopicModel;
import com.lorrenia.quasato.general.collab.SearchContract;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.CompositeDisposable;
import io.reactivex.schedulers.Schedulers;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class SearchTopicPresenter implements SearchContract.SearchPresenter {

    /**
     * clear() cancels pending requests but leaves the container open for later ones.
     */
    private CompositeDisposable disposables;
    private SearchContract.SearchView<List<TopicModel>> view;
    QuasatoApiClient apiService;
    private String keyword;
    /**
     * Page of the last request: search resets it to 1, and loadHistory raises it first and lowers
     * it on failure. After search, page is 1; loadHistory asks for page 2, and if that fails, page
     * returns to 1 so the next attempt asks for 2 again.
     */
    private int page = 1;
    /**
     * One list object is cleared, refilled and passed to showResult on every search.
     */
    private List<TopicModel> topics;
    private List<TopicModel> moreTopics;

    public SearchTopicPresenter(SearchContract.SearchView<List<TopicModel>> view) {
        this.view = view;
        disposables = new CompositeDisposable();
        topics = new ArrayList<>();
        moreTopics = new ArrayList<>();
        // Fills apiService, which search and loadHistory need.
        SearchActivityComponent.builder().appComponent(QuasaToApplication.getAppComponent()).build().inject(this);
    }

    @Override
    public void start() {
    }

    @Override
    public void unsubscribe() {
        disposables.clear();
    }

    @Override
    public void search(String keyWord) {
        keyword = keyWord;
        // Called before the request starts; onFinish later calls hideKeyboard and setLoadingMore.
        view.hideLoading();
        ApiSubscriber<SearTopicResponse> subscriber = new ApiSubscriber<SearTopicResponse>() {
            @Override
            public void showError(int errCode, String message) {
                view.showSearching();
            }

            @Override
            public void onNetworkError() {
                view.showEmpty();
            }

            @Override
            public void onData(SearTopicResponse searchResponse) {
                // A null response or null topic list leaves the list empty, so the view gets its
                // empty case.
                topics.clear();
                if (searchResponse != null && searchResponse.getTopics() != null) {
                    topics.addAll(searchResponse.getTopics());
                    applyPageInfo(topics, page);
                }
                view.showResult(topics);
                // Success is logged to two loggers, both carrying the keyword.
                EventLogger.getInstance(QuasaToApplication.getAppContext()).logEvent("search", "show_search_result_tag_success", keyword);
                Map<String, Object> params = new HashMap<>();
                params.put("keyword", keyword);
                com.lorrenia.framework.log.EventLogger.getInstance().logEvent("search_result", "show_search_result_tag_success", null, params);
            }

            @Override
            public void onFinish() {
                view.hideKeyboard();
                view.setLoadingMore(true);
            }

        };
        // Reset before the request so the first page is stamped as page 1.
        page = 1;
        apiService.searchTopics(keyword, page)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(subscriber);
        disposables.add(subscriber.getDisposable());

    }

    @Override
    public void loadHistory() {
        // Only the newly fetched page goes to appendResult(), so earlier pages are not appended
        // again.
        moreTopics.clear();

        ApiSubscriber<SearTopicResponse> subscriber = new ApiSubscriber<SearTopicResponse>() {

            @Override
            public void showError(int errCode, String message) {
                // Rolls back the increment so a retry asks for the same page.
                page--;
            }

            @Override
            public void onNetworkError() {
                page--;
            }

            @Override
            public void onData(SearTopicResponse searchResponse) {
                if (searchResponse != null && searchResponse.getTopics() != null) {
                    moreTopics.addAll(searchResponse.getTopics());
                    // Positions restart at 0 for every page, so the third item of page 2 gets page
                    // 2, pos 2.
                    applyPageInfo(moreTopics, page);
                }
                // An empty page still reaches appendResult.
                view.appendResult(moreTopics);
            }

            @Override
            public void onFinish() {
                view.setLoadingMore(true);
            }
        };
        page++;
        apiService.searchTopics(keyword, page)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(subscriber);
        disposables.add(subscriber.getDisposable());

    }

    /**
     * Sets each topic's page to the given number and its position to its index in the list.
     */
    private void applyPageInfo(List<TopicModel> topicList, int page) {
        int size = topicList.size();
        for (int i = 0; i < size; i++) {
            TopicModel topic = topicList.get(i);
            topic.setPage(page);
            topic.setPos(i);
        }
    }

}
