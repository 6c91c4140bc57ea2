/*
 * Declares what an email-and-password input screen must handle: errors on each field, a loading
 * indicator, and moving to the next step.
 */
package com.lorrenia.quasato.user.login.email.ui

import com.lorrenia.framework.fragment.mvp.MvpView

interface EmailInputView : MvpView {
    fun showEmailError(errorMessage: String)
    fun showPasswordError(errorMessage: String)
    fun showLoading()
    fun hideLoading()
    fun onNextStep()
}
