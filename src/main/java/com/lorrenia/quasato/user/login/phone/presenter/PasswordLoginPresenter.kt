/*
 * Runs the three server calls of the password-binding flow and reports each outcome to the view
 * inherited from PhoneBindPresenter. sendBindCode sets the password and, on success, only asks the
 * view for verification. verifyBindCode then registers with the token and the entered value under
 * mode "otp_email". bindWithResult attaches a password to an earlier login result. Each call shows
 * loading before it subscribes and hides it in onFinish, and any failure becomes a toast; every
 * view call is skipped while view is null.
 */
package com.lorrenia.quasato.user.login.phone.presenter

import com.lorrenia.framework.network.converter.EmptyResponse
import com.lorrenia.framework.network.kit.ApiSubscriber
import com.lorrenia.framework.utils.ResourceUtils
import com.lorrenia.framework.utils.showToast
import com.lorrenia.quasato.user.R
import com.lorrenia.quasato.user.UserApi
import com.lorrenia.quasato.user.login.phone.presenter2.PhoneBindPresenter
import com.lorrenia.quasato.user.model.LoginRespResult
import com.lorrenia.quasato.user.model.LoginResultModel
import com.lorrenia.quasato.user.model.RegisterModel

class PasswordLoginPresenter : PhoneBindPresenter() {

    /**
     * The server's bound-account model goes straight to onBindSuccess; the presenter keeps nothing
     * from it.
     */
    override fun bindWithResult(result: LoginRespResult, password: String) {
        view?.showLoading()
        UserApi.bindPassword(result, password)
                .subscribe(object : ApiSubscriber<LoginResultModel>() {

                    override fun onData(model: LoginResultModel) {
                        view?.onBindSuccess(model)
                    }

                    override fun onFinish() {
                        view?.hideLoading()
                    }

                    // A null or empty server message falls back to the generic unknown-error text,
                    // so the user always sees some toast.
                    override fun showError(errorCode: Int, message: String?) {
                        if (message.isNullOrEmpty()) showToast(ResourceUtils.getString(R.string.tip_unknown_error))
                        else showToast(message)
                    }

                    // Network failures get their own toast instead of going through showError.
                    override fun onNetworkError() {
                        showToast(R.string.network_error)
                    }
                })
    }

    override fun verifyBindCode(token: String?, password: String) {
        // With a null token the method returns at once: no loading, no request and no callback
        // reach the view.
        if (token != null) {
            view?.showLoading()
            // The password argument is sent as authServiceCode next to the token, and both are
            // passed on to onRegisterSuccess with the model so the view can carry on with them.
            UserApi.register(RegisterModel().apply {
                this.authServiceCode = password
                this.token = token
                this.mode = "otp_email"
            }).subscribe(object : ApiSubscriber<LoginResultModel>() {
                override fun onData(model: LoginResultModel) {
                    view?.onRegisterSuccess(model, token, password)
                }

                override fun showError(errorCode: Int, message: String?) {
                    if (message.isNullOrEmpty()) showToast(ResourceUtils.getString(R.string.tip_unknown_error))
                    else showToast(message)
                }

                override fun onNetworkError() {
                    showToast(R.string.network_error)
                }

                override fun onFinish() {
                    view?.hideLoading()
                }
            })
        }
    }

    /**
     * setPassword answers with an EmptyResponse, so success carries no data and only triggers
     * onVerifyRequired.
     */
    override fun sendBindCode(password: String) {
        view?.showLoading()
        UserApi.setPassword(password)
                .subscribe(object : ApiSubscriber<EmptyResponse>() {
                    override fun onData(model: EmptyResponse) {
                        view?.onVerifyRequired()
                    }

                    override fun showError(errorCode: Int, message: String?) {
                        if (message.isNullOrEmpty()) showToast(ResourceUtils.getString(R.string.tip_unknown_error))
                        else showToast(message)
                    }

                    override fun onNetworkError() {
                        showToast(R.string.network_error)
                    }

                    override fun onFinish() {
                        view?.hideLoading()
                    }
                })
    }
}
