/*
 * Pairs a presenter with no extra methods and a view that shows the level task list from a
 * LiveLevelTaskBean and toggles loading.
 */
package com.lorrenia.livelib.contract;

import com.lorrenia.framework.fragment.BasePresenter;
import com.lorrenia.framework.fragment.BaseView;
import com.lorrenia.livelib.bean.LiveLevelTaskBean;

public interface LiveTaskContract {
    interface Presenter extends BasePresenter {
    }

    interface View2<T> extends BaseView<LiveTaskContract.Presenter> {

        /**
         * 任务列表
         */
        void  showTask(LiveLevelTaskBean bean);

        void  showLoading();
        void  hideLoading();

    }
}
