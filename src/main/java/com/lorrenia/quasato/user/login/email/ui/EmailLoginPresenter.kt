/*
 * Sends an email login request and passes the outcome to the attached EmailLoginView. The loading
 * indicator is shown before the request and hidden in onFinish. On success the view gets the
 * result with the email and password as entered. Error code 202003 is treated as an unregistered
 * email, and other failures become toasts.
 */
package com.lorrenia.quasato.user.login.email.ui

import com.lorrenia.framework.fragment.mvp.BasePresenter
import com.lorrenia.framework.network.kit.ApiSubscriber
import com.lorrenia.framework.utils.ResourceUtils
import com.lorrenia.framework.utils.showToast
import com.lorrenia.quasato.user.R
import com.lorrenia.quasato.user.UserApi
import com.lorrenia.quasato.user.model.LoginModel
import com.lorrenia.quasato.user.model.LoginResultModel

class EmailLoginPresenter : BasePresenter<EmailLoginView>() {
    override fun getViewClass(): Class<EmailLoginView>? =
        EmailLoginView::class.java

    fun login(email: String, password: String) {
        val model = LoginModel(
            "email",
            email,
            password,
            null,
            null
        )
        // Every view call goes through ?., so if no view is attached, these updates are skipped
        // without error.
        view?.showLoading()
        UserApi.login(model).subscribe(object :
            ApiSubscriber<LoginResultModel>() {
            override fun onData(result: LoginResultModel) {
                // The entered email and password are passed back with the result, so the view has
                // them without reading its fields again.
                view?.onLoginSuccess(result, email, password)
            }

            override fun onFinish() {
                view?.hideLoading()
            }

            override fun showError(code: Int, message: String?) {
                // Only code 202003 goes to onEmailUnregistered, with the email that was tried. Any
                // other code shows the server message, or the generic unknown-error text if the
                // message is null or empty.
                if (code == 202003) {
                    view?.onEmailUnregistered(email)
                } else if (message.isNullOrEmpty()) {
                    showToast(ResourceUtils.getString(R.string.tip_unknown_error))
                } else {
                    showToast(message)
                }
            }

            // A network failure always shows the same network-error toast, whatever the server
            // would have said.
            override fun onNetworkError() {
                showToast(R.string.network_error)
            }
        })
    }
}
