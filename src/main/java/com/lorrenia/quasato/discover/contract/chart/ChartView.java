package com.lorrenia.quasato.discover.contract.chart;

import com.lorrenia.quasato.bean.RegionsBean;
import com.lorrenia.quasato.user.model.UserModel;

import java.util.List;

/** The user chart screen, as its presenter drives it. */
public interface ChartView {
    void setPresenter(Object presenter);

    String getChartKey();

    String getSource();

    void onRegionLoaded(RegionsBean data);

    void onEmptyRefresh();

    void setTitle(String value);

    void showErrorDialog(String errorTitle, String errorMsg);

    void showContent();

    void hideLoading();

    void finishLoading(boolean hasMore);

    void showUsers(List<UserModel> userList);

    void showError(int code, String error);

    void showEmpty();
}
