/*
 * Abstract presenter whose subclasses send a code to a phone number and report to PhoneCodeView.
 */
package com.lorrenia.quasato.user.login.phone.presenter2

import com.lorrenia.framework.fragment.mvp.BasePresenter

abstract class PhoneCodePresenter : BasePresenter<PhoneCodeView>() {
    override fun getViewClass(): Class<*> = PhoneCodeView::class.java

    abstract fun sendCode(phone: String)
}
