/*
 * Contract for a paged list. Its methods match PagingContract except that View2 adds showEmpty,
 * but the two are unrelated types, so neither can stand in for the other.
 */
package com.lorrenia.ktvlib.contract;

import com.lorrenia.framework.fragment.BasePresenter;
import com.lorrenia.framework.fragment.BaseView;

import java.util.List;

public interface PagedListContract {
    interface Presenter extends BaseView<View2> {
        void load();

        void showItems(List<Object> items);

        void retry();

        void refresh();

        /**
         * Takes one flag for the refreshing state, as PagingContract does.
         */
        void setRefreshing(boolean bool);
    }

    interface View2 extends BasePresenter {
        void showContent();

        void showError();

        void showEmpty();
    }
}
