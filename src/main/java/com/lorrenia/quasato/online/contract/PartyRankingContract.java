package com.lorrenia.quasato.online.contract;

import java.util.List;

/** A party ranking tab: its presenter (room/PartyRankingPresenter) and the page that shows its rows. */
public interface PartyRankingContract {

    interface Presenter {
        /** The page became visible (true) or stopped being seen. */
        void onVisible(boolean isVisible);

        void loadData();

        void loadMore();

        void onStop();

        void onDestroy();
    }

    interface View2<T> {
        void showLoading();

        void hideLoading();

        void showData(List<T> data);

        void showEmpty();

        void setHasMore(boolean hasMore);

        void showApiError(int code, String message);

        void showNetworkError();
    }
}
