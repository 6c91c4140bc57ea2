/*
 * MVP contract for the third-party account screen. The View2 side receives bind and unbind
 * results, load failure, loading, no-network and toast updates, and the account list. The
 * Presenter side loads, filters, binds and unbinds accounts and takes the activity's permission
 * and activity-result callbacks. ThirdPartyActivity implements the view and builds
 * ThirdPartyConnectPresenter as the presenter.
 */
package com.lorrenia.quasato.connect;

import android.content.Intent;

import androidx.appcompat.app.AppCompatActivity;

import com.lorrenia.framework.fragment.mvp.BasePresenter;
import com.lorrenia.framework.fragment.mvp.MvpView;
import com.lorrenia.quasato.user.connect.ConnectTypes.SocialPlatform;
import com.lorrenia.quasato.user.connect.bean.ThirdPartyDataModel;

public interface ThirdPartyContract {

    interface View2 extends MvpView {

        void onAccountBound(SocialPlatform platform);

        void onAccountUnbound(SocialPlatform platform);

        void onLoadFailed();

        void showLoading(boolean show);

        void showNoNetwork(boolean show);

        void showAccounts(ThirdPartyDataModel accounts);

        void showToast(int resId);
    }

    abstract class Presenter extends BasePresenter<ThirdPartyContract.View2> {
        public abstract ThirdPartyDataModel getThirdPartyData();

        public abstract void setFilter(String filter);

        public abstract void loadAccounts();

        public abstract void unbindAccount(SocialPlatform platform);

        /**
         * Called by the activity when the contacts permission is already held or has just been
         * granted after a contacts bind.
         */
        public abstract void onContactsPermissionGranted();

        /**
         * Takes the activity so the binding flow can be started from it; its results come back
         * through onActivityResult.
         */
        public abstract void bindAccount(SocialPlatform platform, AppCompatActivity activity);

        /**
         * The activity forwards every onActivityResult here unchanged, after calling super.
         */
        public abstract void onActivityResult(int requestCode, int resultCode, Intent data);
    }

}
