package com.lorrenia.quasato.user.login.phone.presenter2

import com.lorrenia.framework.fragment.mvp.MvpView
import com.lorrenia.quasato.user.model.LoginResultModel

interface PhoneLoginView : MvpView {

    /**
     * Success passes only the LoginResultModel. Unlike EmailLoginView, no credentials come back.
     */
    fun onLoginSuccess(result: LoginResultModel)
    fun showLoading()
    fun onCodeRequired()
    fun hideLoading()
}
