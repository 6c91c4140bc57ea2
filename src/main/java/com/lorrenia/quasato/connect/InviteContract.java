/*
 * MVP contract for an invite screen, pairing a View2 that shows inside users, invite users, empty
 * and loading states and messages with an abstract Presenter bound to that view type through
 * BasePresenter. The presenter loads contacts, pages and refreshes invites, and exposes the inside
 * and invite data models. It also handles invite clicks, account choice, permission denial, and
 * sending or cancelling invites.
 */
package com.lorrenia.quasato.connect;

import com.lorrenia.framework.fragment.mvp.BasePresenter;
import com.lorrenia.framework.fragment.mvp.MvpView;
import com.lorrenia.quasato.general.view.recyclerview.multitype.ItemList;
import com.lorrenia.quasato.user.connect.ConnectTypes.SocialPlatform;
import com.lorrenia.quasato.user.connect.bean.InsideDataModel;
import com.lorrenia.quasato.user.connect.bean.InsideUserModel;
import com.lorrenia.quasato.user.connect.bean.InviteDataModel;
import com.lorrenia.quasato.user.connect.bean.InviteUserModel;

import java.util.List;

public interface InviteContract {

    interface View2 extends MvpView {

        void showEmptyState(boolean visible);

        void showInsideUsers(List<InsideUserModel> insideUsers);

        void showInviteUsers(List<? extends InviteUserModel> inviteUsers);

        void showLoading(boolean visible);

        void onLoadMoreComplete();

        void onRefreshComplete();

        void showMessage(String message);
    }

    abstract class Presenter extends BasePresenter<InviteContract.View2> {

        public abstract void loadContacts();

        public abstract void loadMoreInvites();

        public abstract void refreshInvites();

        public abstract InsideDataModel getInsideData();

        /**
         * The wildcard lets an implementation return a data model for any InviteUserModel subtype,
         * matching the wildcard list accepted by showInviteUsers.
         */
        public abstract InviteDataModel<? extends InviteUserModel> getInviteData();

        /**
         * isSms tells the presenter which invite channel the click came from, alongside the item
         * list and text to send.
         */
        public abstract void onInviteClick(ItemList itemList, String text, boolean isSms);

        public abstract void onAccountSelected(SocialPlatform platform);

        public abstract void onInviteSent();

        public abstract boolean hasMoreInvites();

        public abstract boolean hasMoreInsideUsers();

        public abstract void onPermissionDenied();

        public abstract void sendInvites();

        public abstract void cancelInvites();

        public abstract void onContactsLoaded();
    }


}
