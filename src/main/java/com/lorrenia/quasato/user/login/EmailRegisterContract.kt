/*
 * Email registration contract: a view type with no methods, plus an abstract presenter that
 * registers from an account, an email token and a password and yields an Observable login result.
 */
package com.lorrenia.quasato.user.login

import com.lorrenia.framework.fragment.mvp.BasePresenter
import com.lorrenia.framework.fragment.mvp.MvpView
import com.lorrenia.quasato.user.model.LoginResultModel
import io.reactivex.Observable

/**
 * Email注册用Contract
 *
 */
abstract class EmailRegisterContract {

    interface EmailRegisterContractView : MvpView

    abstract class EmailRegisterContractPresenter : BasePresenter<EmailRegisterContractView>() {

        abstract fun register(account: String, emailToken: String, inputPwd: String): Observable< LoginResultModel>

    }
}
