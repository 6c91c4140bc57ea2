/*
 * Polls UserApi until the email is reported verified, and resends the verification email on
 * request. pollVerified and resendVerifyEmail run independently and both register their
 * disposables with addDisposable. Polling stops only when a verified result arrives or its
 * disposable is disposed.
 */
package com.lorrenia.quasato.user.login.email.ui

import com.lorrenia.framework.fragment.mvp.BasePresenter
import com.lorrenia.framework.network.converter.EmptyResponse
import com.lorrenia.framework.network.kit.ApiSubscriber
import com.lorrenia.framework.utils.ResourceUtils
import com.lorrenia.framework.utils.showToast
import com.lorrenia.quasato.user.R
import com.lorrenia.quasato.user.UserApi
import com.lorrenia.quasato.user.login.email.model.EmailVerifyResult
import io.reactivex.Observable
import java.util.concurrent.TimeUnit

class EmailVerifyPresenter : BasePresenter<EmailVerifyView>() {
    override fun getViewClass(): Class<*> = EmailVerifyView::class.java

    fun pollVerified(email: String) {
        val subscriber = object : ApiSubscriber<EmailVerifyResult>() {
            override fun onData(model: EmailVerifyResult) {
                if (model.verified) {
                    view?.onEmailVerified()
                    // Disposing the subscriber cancels the interval, so no further checks fire
                    // after the first verified result.
                    disposable.dispose()
                }
            }

            // These callbacks are left empty, so polling failures never reach the view.
            override fun onNetworkError() {
            }

            override fun onFinish() {
            }

            override fun showError(errorCode: Int, message: String) {
            }

        }
        // The first check fires at once, then every 5 seconds (0s, 5s, 10s...). Each request's
        // error is turned into an empty result so that one failed call does not end the interval.
        // flatMap lets a slow call overlap the next tick.
        Observable.interval(0L, 5L, TimeUnit.SECONDS)
                .flatMap { _: Long -> UserApi.checkEmailVerified(email).onErrorResumeNext(Observable.empty<EmailVerifyResult>()) }
                .subscribe(subscriber)

        addDisposable(subscriber.disposable)
    }

    fun resendVerifyEmail(email: String?) {
        // A null email sends nothing and leaves the view unchanged.
        if (email != null) {
            val disposable = object : ApiSubscriber<EmptyResponse>() {
                override fun onData(model: EmptyResponse) {
                    showToast(R.string.Send_a_success)
                }

                override fun onFinish() {
                    view?.hideLoading()
                }

                override fun showError(errorCode: Int, message: String) {
                    if (message.isEmpty()) {
                        showToast(ResourceUtils.getString(R.string.tip_unknown_error))
                    } else {
                        showToast(message)
                    }
                }

                override fun onNetworkError() {
                    showToast(R.string.network_error)
                }
            }
            UserApi.sendEmail(email).subscribe(disposable)
            addDisposable(disposable.disposable)
        }
    }
}
