/*
 * MVP contract for adding profile info: the view shows the loaded info, toasts, hints, tips, input
 * errors and error codes, and the presenter saves the nickname, introduction, sex and birthday
 * strings, with isForceSave passed through.
 */
package com.lorrenia.quasato.profile.contract

import com.lorrenia.framework.fragment.mvp.BasePresenter
import com.lorrenia.framework.fragment.mvp.MvpView
import com.lorrenia.quasato.bean.AddProfileInfoBean

class AddProfileContract {
    interface AddProfileView : MvpView {
        fun showErrorCode(code: Int)
        fun showProfileInfo(data: AddProfileInfoBean)
        fun showToast(msg: String)
        fun showHint(hint: String)
        fun showInputError(msg: String)
        fun showTip(tip: String)
    }

    abstract class AddProfilePresenter : BasePresenter<AddProfileView>() {
        abstract fun saveProfile(isForceSave: Boolean, nickName: String, introduce: String, sex: String, birthDay: String): Boolean
    }
}
