/*
 * Defines the email contract. It pairs a view type with no methods and an abstract presenter bound
 * to that view, which returns Observables for email-and-password login and for a password-reset
 * request.
 */
package com.lorrenia.quasato.user.login

import com.lorrenia.framework.fragment.mvp.BasePresenter
import com.lorrenia.framework.fragment.mvp.MvpView
import com.lorrenia.framework.network.converter.EmptyResponse
import com.lorrenia.quasato.user.model.LoginResultModel
import io.reactivex.Observable

class EmailContract {

    interface View2 : MvpView

    abstract class Presenter : BasePresenter<View2>() {

        abstract fun login(email: String, password: String): Observable<LoginResultModel>

        abstract fun forgetPassword(email: String): Observable<EmptyResponse>
    }
}
