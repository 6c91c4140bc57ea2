/*
 * Defines the MVP pair for profile editing. A presenter is bound to a ProfileView through
 * BasePresenter. It exposes operations for loading a user from an Intent, comparing and uploading
 * edited fields, toggling invisibility, handling crop results and sending profile info beans. The
 * view receives each outcome through its callbacks rather than through return values.
 */
package com.lorrenia.quasato.profile.contract;

import android.content.Intent;
import android.graphics.Bitmap;

import com.lorrenia.framework.fragment.mvp.BasePresenter;
import com.lorrenia.framework.fragment.mvp.MvpView;
import com.lorrenia.quasato.bean.AddProfileInfoBean;
import com.lorrenia.quasato.general.bean.UserAlbum;
import com.lorrenia.quasato.user.model.UserModel;

public interface ProfileContract {

    interface ProfileView extends MvpView {
        void showUser(UserModel user);

        void onInvisibleChanged(boolean invisible);

        void showAvatar(Bitmap avatar);

        void onSaveSuccess();

        /**
         * Takes an Android string resource id, whereas showErrorMessage and showSaveError take
         * text that is already resolved.
         */
        void showErrorRes(int res);

        void showErrorMessage(String message);

        void showToast(String resMessage);

        void onInfoSaved();

        void showSaveError(String message);

        void onInfoUpdated();
    }

    abstract class ProfilePresenter extends BasePresenter<ProfileView> {
        public abstract UserModel getUser();

        public abstract UserAlbum getUserAlbum();

        public abstract void setInvisible(boolean isInvisible);

        /**
         * Returns whether the edited values differ from the held user, so callers can decide
         * whether an upload is needed.
         */
        public abstract boolean isProfileChanged(String userName, String school, String signature, int gender, String selectedBirthDay, int spinnerMarriage, String location);

        /**
         * The second String parameter, named school, is the value the implementation sends and
         * stores as the signature.
         */
        public abstract void uploadProfile(String userName, String school, int gender, String birthDay, int maritalStatus, String hometown);

        public abstract void parseIntent(Intent intent);

        public abstract void refreshUser();

        public abstract void saveProfileInfo(AddProfileInfoBean addProfileInfoBean);

        public abstract void handleCropResult(Intent data);

        public abstract void updateProfileInfo(AddProfileInfoBean information);
    }
}
