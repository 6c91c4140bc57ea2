/*
 * Pairs a search suggestion view with a presenter that adds nothing to BasePresenter. The view
 * shows suggestions for a keyword and search results by type, handles its loading, empty and error
 * states, and clears history.
 */
package com.lorrenia.quasato.settings;

import com.lorrenia.framework.fragment.BasePresenter;
import com.lorrenia.framework.fragment.BaseView;
import com.lorrenia.quasato.bean.local.SearchSuggestBean;

import java.util.List;

public interface SearchSuggestContract {

    interface SearchSuggestView extends BaseView<SearchSuggestPresenter> {
        void showSuggestions(List<SearchSuggestBean> resultList, String keyword);

        void showSearchResult(String keyword, int searchType);

        void showLoading();

        void hideLoading();

        void showEmpty();

        void showError();

        /**
         * The only method returning a value, so a caller can read whether the view currently has
         * no suggestions.
         */
        boolean isSuggestEmpty();

        void dismissKeyboard();

        void clearHistory();
    }

    interface SearchSuggestPresenter extends BasePresenter {
    }

}
