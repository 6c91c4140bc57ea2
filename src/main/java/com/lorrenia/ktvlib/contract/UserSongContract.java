/*
 * Contract for a sung user song. Presenter, bound to View2 through BaseView, shows lyric info,
 * song name and user info, swaps left and right users, sends lyrics with delay and animation,
 * enables singing and handles load. View2 updates the song by id and time, sets a singer, reacts
 * to song changes and returns the GetUserSongResponse.
 */
package com.lorrenia.ktvlib.contract;

import com.quasato.app.model.GetUserSongResponse;
import com.lorrenia.framework.fragment.BasePresenter;
import com.lorrenia.framework.fragment.BaseView;
import com.lorrenia.quasato.general.recorder.performance.LyricInfo;
import com.lorrenia.quasato.online.smgateway.bean.Singer;
import com.lorrenia.quasato.online.smgateway.bean.UserInfo;

/**
 * Declared as a class, so nested members default to package access; the explicit public keeps
 * Presenter and View2 visible outside the package.
 */
public class UserSongContract {

    public interface Presenter extends BaseView<View2> {
        void showLyricInfo(LyricInfo lyricInfo);

        void showSongName(String songName);

        void showUserInfo(UserInfo user);

        /**
         * Takes the left and right UserInfo together in one call.
         */
        void swapUsers(UserInfo leftUserBean, UserInfo rightUserBean);

        /**
         * Takes a long delay, a source string and an animation flag.
         */
        void sendLyric(long delay, String from, boolean fadeInAnimation);

        void setSingEnabled(boolean enable);

        void onLoad();
    }

    public interface View2 extends BasePresenter {
        void updateSong(long songId,long time);

        void setSinger(Singer singer,boolean flag);

        void onSongChanged();

        /**
         * The only method in this file that returns a value.
         */
        GetUserSongResponse getUserSong();
    }

}
