package com.lorrenia.livelib.contract;

import androidx.lifecycle.LifecycleObserver;

import java.util.List;

/**
 * The live hall's category page and its presenter: the presenter loads the category's lives page by
 * page and hands the page its rows.
 */
public interface LiveHallContract {

    interface CategoryView {
        /** A load failed: 1 no network, 2 nothing to show, 3 a message of the server's, else the server's error. */
        void onLoadError(short index, String message);

        /** The page waits for its first rows. */
        void showContent();

        void setHasMoreData(boolean hasMore);

        void onRefreshStart();

        void onRefreshComplete();

        void onLoadComplete();

        void setItems(List<Object> items, int position);
    }

    interface CategoryPresenter extends LifecycleObserver {
        void refresh();

        void loadMore();

        void setPrimary(boolean primary);

        void setUserVisible(boolean visible);
    }
}
