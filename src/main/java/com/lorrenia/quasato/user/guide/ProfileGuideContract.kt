/*
 * Declares the profile step: the presenter edits the profile, suggests stage names, crops and
 * uploads an avatar, and fetches the eighteen-plus setting and registration info. All but
 * cropAvatar return observables; cropAvatar returns a bitmap directly from the cropper's result
 * intent.
 */
package com.lorrenia.quasato.user.guide

import android.content.Intent
import android.graphics.Bitmap
import com.lorrenia.framework.fragment.mvp.BasePresenter
import com.lorrenia.framework.fragment.mvp.MvpView
import com.lorrenia.framework.network.converter.EmptyResponse
import com.lorrenia.quasato.user.model.EditProfileModel
import com.lorrenia.quasato.user.model.EighteenPlusSettingConfigModel
import com.lorrenia.quasato.user.model.NuxRegisterUserModel
import com.lorrenia.quasato.user.model.SuggestStageNameModel
import io.reactivex.Observable

abstract class ProfileGuideContract {
    abstract class ProfileGuidePresenter : BasePresenter<ProfileGuideView>() {
        abstract fun editProfile(model: EditProfileModel): Observable<EmptyResponse>
        abstract fun getSuggestStageName(stageName: String): Observable<SuggestStageNameModel>
        abstract fun cropAvatar(data: Intent): Bitmap
        abstract fun uploadAvatar(bitmap: Bitmap): Observable<EmptyResponse>
        abstract fun getEighteenPlusSetting(): Observable<EighteenPlusSettingConfigModel>
        abstract fun getRegisterUserInfo(): Observable<NuxRegisterUserModel>
    }

    /**
     * Adds no methods to MvpView.
     */
    interface ProfileGuideView : MvpView {

    }
}
