/*
 * Declares the general login contract. Its view reports a mode number and can show a login error.
 * Its abstract presenter covers plain login, login returning a response wrapper, registration,
 * register-token lookup, result validation, error messages and reset.
 */
package com.lorrenia.quasato.user.login

import com.lorrenia.framework.fragment.mvp.BasePresenter
import com.lorrenia.framework.fragment.mvp.MvpView
import com.lorrenia.quasato.user.model.LoginModel
import com.lorrenia.quasato.user.model.LoginRespResult
import com.lorrenia.quasato.user.model.LoginResultModel
import com.lorrenia.quasato.user.model.RegisterModel

class LoginContract {

    interface View2 : MvpView {
        fun getMode(): Int
        fun showLoginError()
    }

    /**
     * getErrorMessage takes a LoginPresenter.LoginListener, which ties this contract to that
     * presenter's nested type.
     */
    abstract class Presenter : BasePresenter<View2>() {

        /**
         * 返回错误信息
         */
        abstract fun getErrorMessage(listener: LoginPresenter.LoginListener): CharSequence?

        abstract fun login(loginModel: LoginModel): io.reactivex.Observable<LoginResultModel>


        abstract fun loginForResult(loginModel: LoginModel): io.reactivex.Observable<LoginRespResult>

        abstract fun register(model: RegisterModel): io.reactivex.Observable<LoginResultModel>

        abstract fun getRegisterToken(model: RegisterModel): String?

        abstract fun isLoginValid(resultModel: LoginResultModel): Boolean

        abstract fun reset()
    }
}
