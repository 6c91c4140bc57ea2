/*
 * Pairs a search screen's view with its presenter: search(query) and loadHistory are the
 * presenter's inputs, and the view takes searching, result, appended-result, error, empty and
 * history calls as outputs. onItemSelected and refreshResult default to no-op, so a view overrides
 * them only when it needs them.
 */
package com.lorrenia.quasato.general.collab;

import com.lorrenia.framework.fragment.BasePresenter;
import com.lorrenia.framework.fragment.BaseView;

public interface SearchContract {

    interface SearchView<SearchResult> extends BaseView<SearchPresenter> {

        void showSearching();

        void hideLoading();

        void showResult(SearchResult user);

        void setLoadingMore(boolean hasMore);

        void appendResult(SearchResult user);

        void showSearchError(String error);

        void showEmpty();



        void showHistoryItem(SearchResult user);

        void hideKeyboard();

        default void onItemSelected(SearchResult user) {

        }

        /**
         * The whole shown list again after it changed in place (ads inserted); no-op by default.
         */
        default void refreshResult(SearchResult user) {
        }
    }

    interface SearchPresenter extends BasePresenter {

        void search(String query);

        void loadHistory();

        void unsubscribe();
    }
}
