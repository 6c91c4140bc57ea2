/*
 * Runs the Next step of the email entry screen. checkEmailStatus asks UserApi whether the email is
 * registered, and for an unregistered one chains into sendCodeFor, which calls UserApi.sendEmail.
 * Results reach the screen only through EmailInputView callbacks. The loading indicator shown at
 * the start is hidden by whichever request ends the chain. Each subscription's disposable is
 * passed to the presenter's addDisposable right after subscribing.
 */
package com.lorrenia.quasato.user.login.email.ui

import com.lorrenia.framework.fragment.mvp.BasePresenter
import com.lorrenia.framework.network.converter.EmptyResponse
import com.lorrenia.framework.network.kit.ApiSubscriber
import com.lorrenia.framework.utils.ResourceUtils
import com.lorrenia.framework.utils.showToast
import com.lorrenia.quasato.user.R
import com.lorrenia.quasato.user.UserApi
import com.lorrenia.quasato.user.login.email.model.EmailStatusResult

/**
 * 检查用户 Email 是否已注册,未注册则发送验证邮件
 */
class EmailCheckPresenter : BasePresenter<EmailInputView>() {

    override fun getViewClass(): Class<*> = EmailInputView::class.java

    fun checkEmailStatus(email: String) {
        view?.showLoading()
        object : ApiSubscriber<EmailStatusResult>() {
            override fun onData(model: EmailStatusResult) {
                // A registered email ends the chain here, so loading is hidden now. Otherwise
                // loading stays up and the second request's onFinish hides it.
                if (model.register) {
                    view?.showEmailError(email)
                    view?.hideLoading()
                } else {
                    sendCodeFor(email)
                }
            }

            override fun onFinish() {
                // Hiding is skipped when the inherited mode flag is set.
                if (!mode) {
                    view?.hideLoading()
                }
            }

            override fun showError(errorCode: Int, message: String) {
                // Code 202020 is not shown as a failure: the server message is toasted and the
                // view moves on, which InputEmailActivity does by finishing.
                if (errorCode == 202020) {
                    showToast(message)
                    view?.onNextStep()
                } else if (message.isEmpty()) {
                    showToast(ResourceUtils.getString(R.string.tip_unknown_error))
                } else {
                    showToast(message)
                }
            }

            override fun onNetworkError() {
                showToast(R.string.network_error)
            }

        }.also {
            UserApi.checkEmailRegistered(email).subscribe(it)
            addDisposable(it.disposable)
        }
    }

    private fun sendCodeFor(email: String) {
        object : ApiSubscriber<EmptyResponse>() {
            override fun onData(model: EmptyResponse) {
                // The mail was sent for an unregistered email, and here InputEmailActivity opens
                // EmailSentActivity.
                view?.showPasswordError(email)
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

        }.also {
            UserApi.sendEmail(email).subscribe(it)
            addDisposable(it.disposable)
        }
    }

    companion object
}
