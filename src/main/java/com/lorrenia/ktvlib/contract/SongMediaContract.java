/*
 * Contract for a media song. Presenter shows an SMMediaBean with its GetUserSongResponse, or an
 * error message, and View2 declares nothing beyond BasePresenter.
 */
package com.lorrenia.ktvlib.contract;

import com.quasato.app.model.GetUserSongResponse;
import com.lorrenia.framework.fragment.BasePresenter;
import com.lorrenia.framework.fragment.BaseView;
import com.lorrenia.quasato.general.bean.SMMediaBean;

public interface SongMediaContract {
    interface Presenter<T> extends BaseView<View2> {
        void showMediaSong(SMMediaBean mediaSong, GetUserSongResponse userSong);

        void showSongError(String errorMsg);
    }

    interface View2 extends BasePresenter {

    }
}
