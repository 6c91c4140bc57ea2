/*
 * Abstract presenter for phone login. Subclasses request a code for a number, then log in with a
 * LoginModel, reporting to PhoneLoginView.
 */
package com.lorrenia.quasato.user.login.phone.presenter2

import com.lorrenia.framework.fragment.mvp.BasePresenter
import com.lorrenia.quasato.user.model.LoginModel

abstract class PhoneLoginPresenter : BasePresenter<PhoneLoginView>() {
    override fun getViewClass(): Class<*> =
        PhoneLoginView::class.java

    abstract fun requestCode(phoneNumber: String)

    abstract fun loginWithPhone(model: LoginModel)
}
