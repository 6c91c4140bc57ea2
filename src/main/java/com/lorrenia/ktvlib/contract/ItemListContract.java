/*
 * Generic contract for a list screen. Presenter shows items of type T, errors with a code and
 * message, and a loading state, and asks for more. View2 declares nothing beyond BasePresenter.
 */
package com.lorrenia.ktvlib.contract;

import com.lorrenia.framework.fragment.BasePresenter;
import com.lorrenia.framework.fragment.BaseView;

public interface ItemListContract {
    /**
     * T types the whole payload given to showItems, which may itself be a collection. The BaseView
     * binding to View2 is the same for every T.
     */
    interface Presenter<T> extends BaseView<View2> {
        void showError(int code, String msg);

        void showItems(T items);

        void hideLoading();

        void showLoading();

        void loadMore();

    }

    interface View2 extends BasePresenter {

    }
}
