/*
 * Email login contract with callbacks. The view toggles a loading state and receives the login
 * outcome along with the password used. The presenter starts login and password-reset requests
 * itself and returns nothing.
 */
package com.lorrenia.quasato.user.login

import com.lorrenia.framework.fragment.mvp.BasePresenter
import com.lorrenia.framework.fragment.mvp.MvpView
import com.lorrenia.quasato.user.model.LoginResultModel

/**
 * 邮件登陆用的contract
 *
 */
abstract class LoginEmailContract {

    interface View2 : MvpView {
        fun showLoading(show: Boolean)
        fun onLoginResult(success: Boolean, resultModel: LoginResultModel, password: String)
    }

    abstract class Presenter : BasePresenter<View2>() {
        abstract fun login(emailAddr: String?, inputPwd: String?)
        abstract fun forgetPassword(emailAddr: String?)
    }
}
