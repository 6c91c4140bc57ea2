/*
 * Callbacks EmailVerifyPresenter makes when polling succeeds or a resend ends.
 */
package com.lorrenia.quasato.user.login.email.ui

import com.lorrenia.framework.fragment.mvp.MvpView

interface EmailVerifyView : MvpView {
    fun onEmailVerified()

    fun hideLoading()
}
