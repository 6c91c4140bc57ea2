package com.lorrenia.quasato.user.login.phone.presenter2

import com.lorrenia.framework.fragment.mvp.MvpView
import com.lorrenia.quasato.user.model.LoginResultModel

interface PhoneLoginView : MvpView {

    /**
     * Success passes only the LoginResultModel. Unlike EmailLoginView, no credentials come back.
     */
    fun onLoginSuccess(result: LoginResultModel)
    /** A number that had no account was registered with its code, and the new user signed in. */
    fun onRegisterSuccess(result: LoginResultModel)
    fun showLoading()
    fun onCodeRequired()
    fun hideLoading()
}
