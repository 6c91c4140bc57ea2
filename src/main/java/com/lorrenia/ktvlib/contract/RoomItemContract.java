/*
 * Generic contract for one room item. Presenter shows a room of type T, an error with code and
 * message, and progress, and it handles refresh. View2 reloads.
 */
package com.lorrenia.ktvlib.contract;

import com.lorrenia.framework.fragment.BasePresenter;
import com.lorrenia.framework.fragment.BaseView;
import com.lorrenia.quasato.ktv.bean.RoomBean;

public interface RoomItemContract {
    /**
     * T types only the argument of showRoom; currentRoom returns RoomBean whatever T is.
     */
    interface Presenter<T> extends BaseView<View2> {
        void showRoom(T room);

        void showRoomError(int code, String msg);

        void showProgress();

        void hideProgress();

        void onRefresh();

        /**
         * Returns a RoomBean, not T, so a Presenter<T> with T other than RoomBean has two room
         * types to keep in step.
         */
        RoomBean currentRoom();
    }

    interface View2 extends BasePresenter {
        void reload();
    }
}
