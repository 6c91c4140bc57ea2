/*
 * Abstract presenter for binding a phone number. Subclasses send and verify a bind code and finish
 * binding from an earlier login response, reporting to PhoneBindView.
 */
package com.lorrenia.quasato.user.login.phone.presenter2

import com.lorrenia.framework.fragment.mvp.BasePresenter
import com.lorrenia.quasato.user.model.LoginRespResult

abstract class PhoneBindPresenter : BasePresenter<PhoneBindView>() {
    override fun getViewClass(): Class<*> = PhoneBindView::class.java

    abstract fun sendBindCode(phone: String)

    /**
     * phone may be null here, unlike in sendBindCode.
     */
    abstract fun verifyBindCode(phone: String?, code: String)

    abstract fun bindWithResult(model: LoginRespResult, code: String)
}
