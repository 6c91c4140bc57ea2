/*
 * MVP contract for a live feed: the presenter adds nothing to BasePresenter, and the view shows a
 * typed list, loading state, coded errors and plain messages.
 */
package com.lorrenia.livelib.contract;

import com.lorrenia.framework.fragment.BasePresenter;
import com.lorrenia.framework.fragment.BaseView;

import java.util.List;

public interface LiveFeedContract {
    interface Presenter extends BasePresenter {
    }

    interface View2<T> extends BaseView<LiveFeedContract.Presenter> {

        void showList(List<T> list);

        void showLoading();

        void hideLoading();

        void showError(int responseCode, String message);

        void showMessage(String message);
    }
}
