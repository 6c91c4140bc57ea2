/*
 * Contract for a loader screen. Presenter, bound to View2 through BaseView, loads, retries,
 * refreshes, clears, sets a loading flag and shows a list of untyped items. View2 only shows the
 * content.
 */
package com.lorrenia.ktvlib.contract;

import com.lorrenia.framework.fragment.BasePresenter;
import com.lorrenia.framework.fragment.BaseView;

import java.util.List;

public interface LoaderContract {
    interface Presenter extends BaseView<View2> {
        void load();

        /**
         * Items are List<Object>, so any element type passes and implementers must check types
         * themselves.
         */
        void showItems(List<Object> items);

        void retry();

        void setLoading(boolean loading);

        void refresh();

        void clearItems();
    }

    interface View2 extends BasePresenter {
        void showContent();
    }
}
