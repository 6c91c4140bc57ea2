/*
 * Pairs an artist recommendation view with its presenter. The presenter loads artists, loads more
 * and follows an artist. The view shows labels, artists, recommended artists and loading state.
 */
package com.lorrenia.quasato.settings;

import com.lorrenia.framework.fragment.BasePresenter;
import com.lorrenia.framework.fragment.BaseView;
import com.lorrenia.quasato.bean.Artist;
import com.lorrenia.quasato.bean.SingArtistBean;
import com.lorrenia.quasato.bean.local.RecommendArtistBean;

import java.util.List;

public interface RecommendArtistContract {

    interface RecommendArtistView extends BaseView<RecommendArtistPresenter> {
        void showLabels(List<SingArtistBean.Label> labels);
        void showArtists(List<Artist> artists);
        void showRecommendArtists(List<RecommendArtistBean> artists);
        /**
         * Follow and unfollow results are each keyed by artist id, so the view can update the
         * matching row.
         */
        void showFollowResult(String followedId, String result);
        void showUnfollowResult(String unfollowedId, String result);
        void showLoading();
        void hideLoading();
    }

    interface RecommendArtistPresenter extends BasePresenter {
        void loadArtists();
        void loadMore();
        /**
         * Takes the artist id along with a tag string; the result arrives through
         * showFollowResult.
         */
        void followArtist(String artistId, String tag);
    }

}
