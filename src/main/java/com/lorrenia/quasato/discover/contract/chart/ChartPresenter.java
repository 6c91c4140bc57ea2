package com.lorrenia.quasato.discover.contract.chart;

/** The presenter of the user chart screen. */
public interface ChartPresenter {
    void onStart();

    void onDestroy();

    void loadMore();

    /** Shows why users are ranked as they are. */
    void showChartReason();

    void setFilter(String country);
}
