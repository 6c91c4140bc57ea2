/*
 * Implements the email contract by passing each call to the user API. It returns the resulting
 * Observable without subscribing, so the caller decides when the request runs and how results and
 * errors are handled.
 */
package com.lorrenia.quasato.user.login

import com.lorrenia.framework.network.converter.EmptyResponse
import com.lorrenia.framework.utils.rx.RxCache
import com.lorrenia.quasato.user.UserApi
import com.lorrenia.quasato.user.model.EmailModel
import com.lorrenia.quasato.user.model.LoginModel
import com.lorrenia.quasato.user.model.LoginResultModel
import com.lorrenia.quasato.user.network.ApiServiceHolder
import io.reactivex.Observable

class EmailPresenter : EmailContract.Presenter() {

    override fun getViewClass(): Class<*> = EmailContract.View2::class.java

    override fun login(email: String, password: String): Observable<LoginResultModel> {
        // The login mode is fixed to "email", and the two trailing fields are left null.
        val loginModel = LoginModel("email", email, password, null, null)
        return UserApi.login(loginModel)
    }

    override fun forgetPassword(email: String): Observable<EmptyResponse> {
        return ApiServiceHolder.api.forgetPassword(EmailModel(email)).compose(RxCache.passThroughTransformer())
    }
}
