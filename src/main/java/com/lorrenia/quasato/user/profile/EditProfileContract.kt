/*
 * Declares the edit-profile MVP pair: a view that can toggle its save action and is told when a
 * save succeeds, and a presenter base, bound to that view, that saves an EditProfileModel.
 */
package com.lorrenia.quasato.user.profile

import com.lorrenia.framework.fragment.mvp.BasePresenter
import com.lorrenia.framework.fragment.mvp.MvpView
import com.lorrenia.quasato.user.model.EditProfileModel

interface EditProfileContract {
    interface EditProfileView : MvpView {
        fun setSaveEnabled(enable: Boolean)
        /**
         * 当个人资料保存成功后调用该接口
         */
        fun onProfileSaved()
    }

    abstract class EditProfilePresenter : BasePresenter<EditProfileView>() {
        /**
         * 保存个人资料
         */
        abstract fun saveProfile(profile: EditProfileModel)
    }
}
