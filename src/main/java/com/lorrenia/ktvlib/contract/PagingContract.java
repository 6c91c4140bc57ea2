/*
 * Contract for a paged list. Presenter, bound to View2 through BaseView, loads, retries,
 * refreshes, sets a refreshing flag and shows untyped items. View2 shows content or an error.
 * ExtendedPagingContract extends both nested interfaces, so any change here reaches it too.
 */
package com.lorrenia.ktvlib.contract;

import com.lorrenia.framework.fragment.BasePresenter;
import com.lorrenia.framework.fragment.BaseView;

import java.util.List;

public interface PagingContract {
    interface Presenter extends BaseView<View2> {
        void load();

        /**
         * Items are List<Object>, so callers may pass elements of any type.
         */
        void showItems(List<Object> items);

        void retry();

        void refresh();

        void setRefreshing(boolean bool);
    }

    interface View2 extends BasePresenter {
        void showContent();

        void showError();
    }
}
