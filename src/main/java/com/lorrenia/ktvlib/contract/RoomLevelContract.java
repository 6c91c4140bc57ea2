/*
 * Contract for room level. Presenter, bound to View2 through BaseView, loads, shows and upgrades a
 * RoomLevelBean. View2 refreshes the level.
 */
package com.lorrenia.ktvlib.contract;

import com.lorrenia.framework.fragment.BasePresenter;
import com.lorrenia.framework.fragment.BaseView;
import com.lorrenia.quasato.ktv.bean.RoomLevelBean;

public interface RoomLevelContract {
    interface Presenter extends BaseView<View2> {
        void loadLevel();

        /**
         * Receives the whole RoomLevelBean rather than single level fields.
         */
        void showLevel(RoomLevelBean bean);

        void upgradeLevel();
    }

    interface View2 extends BasePresenter {
        void refreshLevel();
    }
}
