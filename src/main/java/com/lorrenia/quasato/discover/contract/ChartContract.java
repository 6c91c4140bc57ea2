package com.lorrenia.quasato.discover.contract;

import com.lorrenia.quasato.bean.RegionsBean;

import java.util.List;

/** A chart's own list screen: its entries, paged, filtered by country. */
public interface ChartContract {

    interface ChartView<E> {
        void showChartInfo(String title, String subtitle);

        void showItems(List<E> items);

        void showLoading();

        void hideLoading();

        void showEmpty();

        void showApiError(int errorCode, String error);

        void finishLoadMore(boolean hasMore);

        void showRegions(RegionsBean regions);

        void onRegionsLoaded();

        void showChannel(String name);
    }

    interface ChartPresenter {
        void onStart();

        void onDestroy();

        /** Shows the chart's texts again from what was loaded. */
        void restoreCache();

        void setFilter(String country);

        void loadMore();
    }
}
