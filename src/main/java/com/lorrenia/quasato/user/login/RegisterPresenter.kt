/*
 * Builds a RegisterModel in "email" mode from the email, token and password, and returns the
 * register request as an Observable, leaving subscription to the caller.
 */
package com.lorrenia.quasato.user.login

import com.lorrenia.framework.utils.rx.RxCache
import com.lorrenia.quasato.user.UserApi
import com.lorrenia.quasato.user.model.LoginResultModel
import com.lorrenia.quasato.user.model.RegisterModel
import io.reactivex.Observable

class RegisterPresenter : EmailRegisterContract.EmailRegisterContractPresenter() {

    override fun getViewClass(): Class<*> = EmailRegisterContract.EmailRegisterContractView::class.java

    /**
     * The parameter names differ from the contract's (account, inputPwd), but the positions match:
     * the first is the email and the third is the password.
     */
    override fun register(email: String, emailToken: String, password: String): Observable<LoginResultModel> {
        val model = RegisterModel()
        model.emailAddress = email
        model.password = password
        model.token = emailToken
        model.mode = "email"
        return UserApi.register(model).compose(RxCache.passThroughTransformer())
    }
}
