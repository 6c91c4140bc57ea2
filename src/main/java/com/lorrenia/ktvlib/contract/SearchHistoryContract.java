/*
 * Contract for search history. Presenter, bound to View2 through BaseView, shows history and
 * suggestions, loads, removes all, retries, sets a loading flag and handles the empty case. View2
 * clears history, opens one entry, searches text and shows or hides the list, empty state and
 * hint.
 */
package com.lorrenia.ktvlib.contract;

import com.lorrenia.framework.fragment.BasePresenter;
import com.lorrenia.framework.fragment.BaseView;
import com.lorrenia.quasato.general.bean.SearchHistoryBean;

import java.util.List;

public interface SearchHistoryContract {
    interface Presenter extends BaseView<View2> {
        /**
         * History arrives as List<Object>, while showSuggestions is typed as SearchHistoryBean.
         */
        void showHistory(List<Object> beans);

        void loadHistory();

        void showSuggestions(List<SearchHistoryBean> beans);

        void setLoading(boolean loading);

        void removeAll();

        void onEmpty();

        void retry();
    }

    interface View2 extends BasePresenter {
        void clearHistory();

        /**
         * Opens one SearchHistoryBean, the same type that suggestions use.
         */
        void openHistory(SearchHistoryBean bean);

        void search(String text);

        void hideList();

        void showEmpty();

        void showHint();
    }
}
