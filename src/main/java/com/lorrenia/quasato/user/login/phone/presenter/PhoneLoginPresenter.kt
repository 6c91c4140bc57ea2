/*
 * Logs a user in by phone, registers the number instead when the server reports it has no account,
 * and requests SMS codes. loginWithPhone sends the LoginModel; on error 141001 with loginMode
 * "phone" it hands the same model to register, which reuses its token and authServiceCode.
 * requestCode goes through ApiServiceHolder.api with RxCache.passThroughTransformer and hands the
 * subscriber's disposable to LoginPromptManager. Every outcome is reported through the nullable
 * view, and errors become toasts with a generic fallback text.
 */
package com.lorrenia.quasato.user.login.phone.presenter

import com.lorrenia.framework.network.converter.EmptyResponse
import com.lorrenia.framework.network.kit.ApiSubscriber
import com.lorrenia.framework.utils.ResourceUtils
import com.lorrenia.framework.utils.rx.RxCache
import com.lorrenia.framework.utils.showToast
import com.lorrenia.quasato.user.R
import com.lorrenia.quasato.user.UserApi

import com.lorrenia.quasato.user.model.LoginModel
import com.lorrenia.quasato.user.login.phone.presenter2.PhoneLoginPresenter as BasePhoneLoginPresenter
import com.lorrenia.quasato.user.model.LoginResultModel
import com.lorrenia.quasato.user.model.RegisterModel
import com.lorrenia.quasato.user.network.ApiServiceHolder
import com.lorrenia.quasato.user.prompt.LoginPromptManager

/**
 * 手机登陆注册Presenter
 *
 */
class PhoneLoginPresenter : BasePhoneLoginPresenter() {

    override fun loginWithPhone(loginModel: LoginModel) {
        UserApi.login(loginModel)
                .subscribe(object : ApiSubscriber<LoginResultModel>() {

                    override fun onData(model: LoginResultModel) {
                        // A successful login passes the server model to onLoginSuccess unchanged.
                        view?.onLoginSuccess(model)
                    }

                    override fun onFinish() {
                        view?.hideLoading()
                    }

                    override fun showError(errorCode: Int, message: String?) {
                        // 141001: the code was right but the number has no account, so it is
                        // registered with the checked code (mode otp_message, as the login page
                        // takes a registration from this page).
                        if (errorCode == 141001 && loginModel.loginMode == "phone") {
                            register(loginModel)
                            // Returning here skips the error toast, so the user sees only the
                            // outcome of the registration that has just started.
                            return
                        }
                        // Any other error code, or 141001 outside phone mode, is shown as a toast;
                        // a null or empty message falls back to the unknown-error text.
                        if (message.isNullOrEmpty()) showToast(ResourceUtils.getString(R.string.tip_unknown_error))
                        else showToast(message)
                    }

                    override fun onNetworkError() {
                        showToast(R.string.network_error)
                    }
                })
        view?.showLoading()
    }

    /**
     * Builds the RegisterModel from the failed login: mode "otp_message" plus the login's token
     * and authServiceCode. Success reports only the model to onRegisterSuccess, with no token or
     * code.
     */
    private fun register(loginModel: LoginModel) {
        view?.showLoading()
        UserApi.register(RegisterModel().apply {
            // Registering here uses "otp_message", unlike the "otp_email" mode of the password
            // flow.
            mode = "otp_message"
            token = loginModel.token
            authServiceCode = loginModel.authServiceCode
        }).subscribe(object : ApiSubscriber<LoginResultModel>() {
            override fun onData(model: LoginResultModel) {
                view?.onRegisterSuccess(model)
            }

            override fun onFinish() {
                view?.hideLoading()
            }

            override fun showError(errorCode: Int, message: String?) {
                if (message.isNullOrEmpty()) showToast(ResourceUtils.getString(R.string.tip_unknown_error))
                else showToast(message)
            }

            override fun onNetworkError() {
                showToast(R.string.network_error)
            }
        })
    }

    /**
     * Shows loading, asks the server to send a code to phoneNumber, and calls onCodeRequired once
     * the request succeeds.
     */
    override fun requestCode(phoneNumber: String) {
        view?.showLoading()
        val callback = object : ApiSubscriber<EmptyResponse>() {
            override fun onData(model: EmptyResponse) {
                view?.onCodeRequired()
            }

            // Here message is declared non-null, so only the empty case falls back to the
            // unknown-error text.
            override fun showError(errorCode: Int, message: String) {
                if (message.isEmpty()) showToast(ResourceUtils.getString(R.string.tip_unknown_error))
                else showToast(message)
            }

            override fun onNetworkError() {
                // The network-error text is resolved through ResourceUtils before it is shown.
                showToast(ResourceUtils.getString(R.string.network_error))
            }

            override fun onFinish() {
                view?.hideLoading()
            }
        }
        // The request uses the service interface directly rather than UserApi, and it goes through
        // RxCache.passThroughTransformer before it is subscribed.
        ApiServiceHolder.api
                .sendVerifyCode(phoneNumber)
                .compose(RxCache.passThroughTransformer())
                .subscribe(callback)
        // Keep the request cancellable together with the other login requests
        LoginPromptManager.addDisposable(callback.disposable)
    }

}
