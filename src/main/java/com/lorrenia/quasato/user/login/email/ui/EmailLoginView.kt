/*
 * Callbacks that EmailLoginPresenter drives: a successful login with the entered credentials, a
 * rejected email that is not registered, and loading state.
 */
package com.lorrenia.quasato.user.login.email.ui

import com.lorrenia.framework.fragment.mvp.MvpView
import com.lorrenia.quasato.user.model.LoginResultModel

interface EmailLoginView : MvpView {
    fun onLoginSuccess(result: LoginResultModel, email: String, password: String)
    fun onEmailUnregistered(email: String)
    fun showLoading()
    fun hideLoading()
}
