/*
 * Pairs a list screen's view with its presenter: refresh and loadMore are the presenter's inputs,
 * and the view takes loading, full-list, appended-page, error and empty states as outputs.
 * PagedListView adds showPage, which carries the page and maxPage numbers with the items.
 */
package com.lorrenia.quasato.general.collab;

import com.lorrenia.framework.fragment.BasePresenter;
import com.lorrenia.framework.fragment.BaseView;

import java.util.List;

public interface ListContract {

    interface ListView<T> extends BaseView<ListPresenter> {

        void showLoading();

        void hideLoading();

        void showItems(List<T> items);

        void appendItems(List<T> items);

        void setRefreshing3(boolean refreshing);

        void showError(String errorMsg);

        void showEmpty();

        /** Whether more pages follow; a view with a load-more footer shows it by this. */
        default void setHasMore(boolean hasMore) {
        }
    }

    interface ListPresenter extends BasePresenter {
        void loadMore();

        void refresh();
    }


    /**
     * Page View
     */
    interface PagedListView<T> extends ListView<T> {

        void showPage(List<T> items, int page, int maxPage);
    }
}
