/*
 * Pairs an artist-list view with its presenter: the presenter loads the first page, loads more and
 * sets following, and the view shows artists, follow state, messages and loading.
 */
package com.lorrenia.quasato.settings;

import com.lorrenia.framework.fragment.BasePresenter;
import com.lorrenia.framework.fragment.BaseView;
import com.lorrenia.quasato.bean.Artist;

import java.util.List;

public interface FollowArtistContract {

    interface FollowArtistView extends BaseView<FollowArtistPresenter> {
        void showArtists(List<Artist> artists);

        void showFollowState(boolean followed);

        void showMessage(String msg);

        void showLoading();

        void hideLoading();
    }

    interface FollowArtistPresenter extends BasePresenter {
        void loadArtists();

        void loadMore();

        /**
         * The view reports the outcome through showFollowState.
         */
        void setFollowing(boolean followed);
    }

}
