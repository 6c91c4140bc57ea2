/*
 * Callbacks a phone-bind presenter reports to: a bind result, a registration result with its code
 * and usage string, a no-argument verification request, and loading state.
 */
package com.lorrenia.quasato.user.login.phone.presenter2

import com.lorrenia.framework.fragment.mvp.MvpView
import com.lorrenia.quasato.user.model.LoginResultModel

interface PhoneBindView : MvpView {
    fun onBindSuccess(result: LoginResultModel)
    fun onRegisterSuccess(result: LoginResultModel, code: String, usage: String)
    fun showLoading()
    fun onVerifyRequired()
    fun hideLoading()
}
