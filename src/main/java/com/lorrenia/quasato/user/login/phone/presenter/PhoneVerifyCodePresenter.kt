/*
 * Asks the server to send a verification code to a phone number and tells the view through
 * onCodeSent once the request succeeds. Loading is shown first and hidden in onFinish, and
 * failures become toasts. The request takes the same route as the code request of the phone login
 * presenter: ApiServiceHolder.api, then RxCache.passThroughTransformer, then the subscriber's
 * disposable goes to LoginPromptManager.
 */
package com.lorrenia.quasato.user.login.phone.presenter

import com.lorrenia.framework.network.converter.EmptyResponse
import com.lorrenia.framework.network.kit.ApiSubscriber
import com.lorrenia.framework.utils.ResourceUtils
import com.lorrenia.framework.utils.rx.RxCache
import com.lorrenia.framework.utils.showToast
import com.lorrenia.quasato.user.R
import com.lorrenia.quasato.user.login.phone.presenter2.PhoneCodePresenter
import com.lorrenia.quasato.user.network.ApiServiceHolder
import com.lorrenia.quasato.user.prompt.LoginPromptManager

class PhoneVerifyCodePresenter : PhoneCodePresenter() {

    override fun sendCode(phoneNumber: String) {
        view?.showLoading()
        val callback = object : ApiSubscriber<EmptyResponse>() {
            override fun onData(model: EmptyResponse) {
                view?.onCodeSent()
            }

            // A null or empty server message falls back to the generic unknown-error text.
            override fun showError(errorCode: Int, message: String?) {
                if (message.isNullOrEmpty()) showToast(ResourceUtils.getString(R.string.tip_unknown_error))
                else showToast(message)
            }

            override fun onNetworkError() {
                showToast(ResourceUtils.getString(R.string.network_error))
            }

            override fun onFinish() {
                view?.hideLoading()
            }
        }
        ApiServiceHolder.api
                .sendVerifyCode(phoneNumber)
                .compose(RxCache.passThroughTransformer())
                .subscribe(callback)
        // Keep the request cancellable together with the other login requests
        LoginPromptManager.addDisposable(callback.disposable)
    }
}
