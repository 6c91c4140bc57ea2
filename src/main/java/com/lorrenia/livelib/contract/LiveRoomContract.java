/*
 * Contract for a paged live room list: the view receives a typed list, a has-more flag for paging,
 * loading and error states, and the end of a refresh.
 */
package com.lorrenia.livelib.contract;

import com.lorrenia.framework.fragment.BasePresenter;
import com.lorrenia.framework.fragment.BaseView;

import java.util.List;

public interface LiveRoomContract {
    interface Presenter extends BasePresenter {
    }

    interface View2<T> extends BaseView<LiveRoomContract.Presenter> {

        void showList(List<T> list);

        void setHasMore(boolean has);

        void showLoading();

        void showError(int responseCode, String message);

        void onRefreshComplete();

        void hideLoading();
    }
}
