/*
 * Pairs a presenter with no extra methods and a view that displays the current live level from a
 * LiveLevelBean and toggles loading.
 */
package com.lorrenia.livelib.contract;

import com.lorrenia.framework.fragment.BasePresenter;
import com.lorrenia.framework.fragment.BaseView;
import com.lorrenia.livelib.bean.LiveLevelBean;

public interface LiveLevelContract {
    interface Presenter extends BasePresenter {
    }

    interface View2<T> extends BaseView<Presenter> {

        /**
         *  显示当前的等级
         */
        void  showLiveLevel(LiveLevelBean bean);

        void  showLoading();
        void  hideLoading();

    }
}
