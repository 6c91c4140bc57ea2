package com.lorrenia.ktvlib.contract;

import com.lorrenia.framework.fragment.BasePresenter;
import com.lorrenia.framework.fragment.BaseView;
import com.lorrenia.quasato.ktv.bean.RoomExtraBean;

/**
 * Contract for extra room data. Presenter, bound to View2 through BaseView, loads and shows a
 * RoomExtraBean and shows a tip. View2 gives the room id, refreshes follow state and opens a share
 * dialog.
 */
public interface RoomExtraContract {
    interface Presenter extends BaseView<View2> {
        void loadExtra();

        void showExtra(RoomExtraBean bean);

        void showTip(String tip);
    }

    interface View2 extends BasePresenter {
        /**
         * The only method here that returns a value; it yields a long room id.
         */
        long getRoomId();

        void refreshFollow();

        void showShareDialog();
    }
}
