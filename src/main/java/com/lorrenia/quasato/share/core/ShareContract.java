/*
 * Declares the MVP contract for the share screen. The view shows loading, a friend list and
 * messages; the presenter loads friends, takes the selected friend and the visibility and
 * refreshing state, and refreshes share targets.
 */
package com.lorrenia.quasato.share.core;

import com.lorrenia.framework.fragment.mvp.BasePresenter;
import com.lorrenia.framework.fragment.mvp.MvpView;
import com.lorrenia.quasato.share.entity.CheckableFriend;

import java.util.List;

public interface ShareContract {

    interface ShareView extends MvpView {

        void showLoading();

        void hideLoading();

        void finish();

        void showFriendList(List data);

        void showMessage(String s);

    }

    abstract class SharePresenter extends BasePresenter<ShareView> {
        public abstract void setRefreshing(boolean refreshing);

        public abstract void loadFriends();

        public abstract void setSelectedFriend(CheckableFriend friend);

        public abstract void setVisible(boolean visible);

        public abstract void refreshShareTargets();
    }
}
