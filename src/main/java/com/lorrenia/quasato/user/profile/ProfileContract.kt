/*
 * Declares the MVP pair for the profile screen. The view only has to supply a Context. The
 * presenter turns a UserModel into the row models for each profile section and exposes the network
 * and image steps used to change the profile.
 */
package com.lorrenia.quasato.user.profile

import android.content.Context
import android.content.Intent
import android.graphics.Bitmap
import com.lorrenia.framework.fragment.mvp.BasePresenter
import com.lorrenia.framework.fragment.mvp.MvpView
import com.lorrenia.framework.network.converter.EmptyResponse
import com.lorrenia.quasato.user.model.EditProfileModel
import com.lorrenia.quasato.user.model.UserModel
import io.reactivex.Observable

interface ProfileContract {

    interface ProfileView : MvpView {

        /**
         * Nullable so the presenter can cope with a missing view;
         * ProfilePresenterImpl.buildInfoList returns an empty list in that case.
         */
        fun getContext(): Context?

    }

    abstract class ProfilePresenter : BasePresenter<ProfileView>() {

        /**
         * Each build method maps the same UserModel to one section's models, so the screen can
         * rebuild every section from a single user object.
         */
        abstract fun buildInfoList(user: UserModel): ArrayList<UserInfoItemBinder.UserInfoModel>

        abstract fun buildEducationList(userModel: UserModel): ArrayList<EducationInfoItemDelegate.EducationInfoItemModel>

        abstract fun buildCareerList(userModel: UserModel): ArrayList<CareerInfoAdapter.CareerInfoItem>

        abstract fun buildSignature(userModel: UserModel): SignatureAdapter.SignatureModel

        abstract fun buildAvatarInfo(userModel: UserModel): AvatarItemDelegate.AvatarItemModel

        abstract fun uploadAvatar(bitmap: Bitmap): Observable<EmptyResponse>

        abstract fun editProfile(editProfileModel: EditProfileModel) : Observable<EmptyResponse>

        /**
         * Returns null for any code the implementation does not map to a label.
         */
        abstract fun getGenderLabel(gender: Int): String?

        abstract fun cropAvatarResult(intent: Intent): Bitmap

    }

}
