/*
 * Callbacks for sending a phone code: loading state, and the code having been sent.
 */
package com.lorrenia.quasato.user.login.phone.presenter2

import com.lorrenia.framework.fragment.mvp.MvpView

interface PhoneCodeView : MvpView {
    fun showLoading()
    fun onCodeSent()
    fun hideLoading()
}
