/*
 * Declares the contract between the starlight screen and its presenter. The View lists the display
 * callbacks the screen implements, and the abstract Presenter lists the actions it performs:
 * refreshing, loading pages of star entries, updating rank and following users.
 */
package com.lorrenia.quasato.profile.starlight;

import com.lorrenia.framework.fragment.mvp.BasePresenter;
import com.lorrenia.framework.fragment.mvp.MvpView;
import com.lorrenia.live.model.StarModel;

import java.util.List;

public interface StarlightContract {

    interface View extends MvpView {

        void showRank(int  rank);

        void showStar(StarModel model);

        void showUid(String s);

        void showMessage(String title, String message);

        void showStarList(List<StarModel> list);

        void showLoading(boolean isLoading);

        void showEmpty();

        void hideEmpty();

        void showContent();

        void dismissDialog();

        void finishRefresh();
    }


    /**
     * Bound to the View above through BasePresenter's type parameter, so results go back through
     * those View methods.
     */
    abstract class Presenter extends BasePresenter<StarlightContract.View> {

        public abstract void refresh();

        public abstract void loadStarlight(String s);

        public abstract void loadPage(String s, int page);

        public abstract void updateRank(int rank, StarModel currentItem);


        public abstract void followUser(StarModel starModel);

        public abstract void updateFollowState(boolean isFollow, StarModel starModel);
    }
}
