/*
 * Contract for room labels and room creation. Presenter, bound to View2 through BaseView, shows
 * loading, a RoomBean, a RoomLabelResponse or an error message. View2 creates a room from a
 * BaseRoomBean and a cover path and says whether a family room may be created.
 */
package com.lorrenia.ktvlib.contract;

import com.lorrenia.framework.fragment.BasePresenter;
import com.lorrenia.framework.fragment.BaseView;
import com.lorrenia.quasato.ktv.bean.BaseRoomBean;
import com.lorrenia.quasato.ktv.bean.RoomBean;
import com.lorrenia.voicex.bean.RoomLabelResponse;

public interface RoomLabelContract {
    interface Presenter extends BaseView<View2> {
        void showLoading();

        void showRoom(RoomBean roomBean);

        void showLabels(RoomLabelResponse response);

        void showError(String message);
    }

    public interface View2 extends BasePresenter {

        /**
         * The cover is passed as a path string beside the BaseRoomBean, not inside it.
         */
        void createRoom(BaseRoomBean roomBean, String coverPath);

        /**
         * Returns a boolean that a caller can check before offering family room creation.
         */
        boolean canCreateFamilyRoom();
    }
}
