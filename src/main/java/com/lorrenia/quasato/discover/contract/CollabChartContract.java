package com.lorrenia.quasato.discover.contract;

import com.lorrenia.quasato.bean.RegionsBean;

import java.util.List;

/** The collab chart screen: its collaborations, paged, and why they rank as they do. */
public interface CollabChartContract {

    interface ChartView {
        void setPresenter(Object presenter);

        void showLoading();

        void finishLoading();

        void stopRefreshing(boolean hasMoreDate);

        void showRecordings(List recordingsList);

        void showTitle(String title);

        void showAlertDialog(String title, String message);

        void showLoadError(int errorCode, String msg);

        void showErrorView();

        void showRegions(RegionsBean regions);

        void showEmptyState();
    }

    interface ChartPresenter {
        void start();

        void stop();

        void loadMore();

        /** Shows why the collaborations rank as they do. */
        void loadChartReason();
    }
}
