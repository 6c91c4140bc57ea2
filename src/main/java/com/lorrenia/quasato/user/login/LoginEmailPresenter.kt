/*
 * Runs email login and password-reset requests and reports back through the view and through
 * toasts. Each public method checks its input, shows loading, subscribes with an ApiSubscriber,
 * and maps numeric error codes to toast text, preferring the server's message when one is present.
 * Both flows log an event under the same page name, with "success" or the failing code. Unlike
 * EmailPresenter, the requests are subscribed here, so results only reach callers through the
 * view.
 */
package com.lorrenia.quasato.user.login

import android.text.TextUtils
import com.lorrenia.framework.log.EventLogger
import com.lorrenia.framework.network.converter.EmptyResponse
import com.lorrenia.framework.network.kit.ApiSubscriber
import com.lorrenia.framework.utils.CollectionUtils
import com.lorrenia.framework.utils.ResourceUtils
import com.lorrenia.framework.utils.ToastUtils
import com.lorrenia.framework.utils.rx.RxCache
import com.lorrenia.quasato.user.R
import com.lorrenia.quasato.user.UserApi
import com.lorrenia.quasato.user.model.EmailModel
import com.lorrenia.quasato.user.model.LoginModel
import com.lorrenia.quasato.user.model.LoginResultModel
import com.lorrenia.quasato.user.network.ApiServiceHolder

/**
 * 邮件登陆用的Presenter
 *
 */
class LoginEmailPresenter : LoginEmailContract.Presenter() {

    override fun forgetPassword(emailAddr: String?) {
        // A null or blank address returns before the view is touched, so no loading state is shown
        // and no request is sent.
        if (TextUtils.isEmpty(emailAddr)) {
            return
        }
        view?.showLoading(true)
        // The !! is covered by the isEmpty check above.
        ApiServiceHolder.api.forgetPassword(EmailModel(emailAddr!!))
                .compose(RxCache.passThroughTransformer())
                .subscribe(object : ApiSubscriber<EmptyResponse>() {
                    // On success it shows a toast and logs an event; the view gets no callback
                    // beyond the loading state.
                    fun onResult(data: EmptyResponse?) {
                        ToastUtils.showToast(ResourceUtils.getString(R.string.Send_a_success))

                        EventLogger.getInstance().log("login_page_mail_forgotpassword", "request", "resend", null, CollectionUtils.toMap("result", "success"))
                    }

                    // Turns off the loading state shown before the request.
                    override fun onFinish() {
                        view?.showLoading(false)
                    }

                    override fun onData(data: EmptyResponse) {
                        onResult(data)
                    }

                    // Codes map to local messages only when the server sent none. 102031 falls
                    // back to the invalid-email text, 103001 to the register-first text with the
                    // Sign Up label inserted, and any other code to the generic error.
                    override fun showError(code: Int, message: String?) {
                        when (code) {
                            102031 -> {
                                ToastUtils.showToast(
                                        message
                                                ?: ResourceUtils.getString(R.string.Please_enter_a_valid_email_address)
                                )
                            }
                            103001 -> {
                                ToastUtils.showToast(
                                        message ?: ResourceUtils.getString(
                                                R.string.user_email_need_register,
                                                ResourceUtils.getString(R.string.Sign_Up)
                                        )
                                )
                            }
                            else -> {
                                ToastUtils.showToast(
                                        message ?: ResourceUtils.getString(R.string.tip_unknown_error)
                                )
                            }
                        }

                        // The logged result is "failed: " plus the code, e.g. "failed: 103001".
                        EventLogger.getInstance().log("login_page_mail_forgotpassword", "request", "resend", null, CollectionUtils.toMap("result", "failed: %s".format("" + code)))
                    }

                    // Network failures only show a toast; no event is logged for them.
                    override fun onNetworkError() {
                        ToastUtils.showToast(ResourceUtils.getString(R.string.network_error))
                    }

                })

    }

    override fun getViewClass(): Class<*> = LoginEmailContract.View2::class.java

    /**
     * 邮件登陆
     */
    override fun login(emailAddr: String?, inputPwd: String?) {
        // Both fields must be non-empty; otherwise nothing happens, not even a loading state.
        if (emailAddr.isNullOrEmpty() || inputPwd.isNullOrEmpty()) {
            return
        }
        view?.showLoading(true)
        // Uses mode "email" with the two remaining fields null, as in EmailPresenter.
        val loginModel = LoginModel("email", emailAddr, inputPwd, null, null)
        UserApi.login(loginModel).compose(RxCache.passThroughTransformer())
                .subscribe(object : ApiSubscriber<LoginResultModel>() {

                    fun onResult(resultModel: LoginResultModel) {
                        // Hands the typed password on with the result. onLoginResult is only
                        // called with true here, since failures go to showError.
                        view?.onLoginResult(true, resultModel, inputPwd)

                        // Logged under the forgot-password page name, with action "login".
                        EventLogger.getInstance().log("login_page_mail_forgotpassword", "login", "email", null, CollectionUtils.toMap("result", "success"))
                    }

                    override fun onFinish() {
                        view?.showLoading(false)
                    }

                    override fun onData(data: LoginResultModel) {
                        onResult(data)
                    }

                    // Follows the same fallback rule as the reset flow. 202001 gives the
                    // register-first text, 202003 the wrong-credentials text, 102031 the
                    // invalid-email text, and any other code the generic error; a server message
                    // always takes precedence.
                    override fun showError(code: Int, message: String?) {
                        when (code) {
                            202001 -> {
                                ToastUtils.showToast(
                                        message ?: ResourceUtils.getString(
                                                R.string.user_email_need_register,
                                                ResourceUtils.getString(R.string.Sign_Up)
                                        )
                                )
                            }
                            202003 -> {
                                ToastUtils.showToast(
                                        message ?: ResourceUtils.getString(
                                                R.string.Username_or_password_is_not_correct
                                        )
                                )
                            }
                            102031 -> {
                                ToastUtils.showToast(
                                        message
                                                ?: ResourceUtils.getString(R.string.Please_enter_a_valid_email_address)
                                )
                            }
                            else -> {
                                ToastUtils.showToast(
                                        message ?: ResourceUtils.getString(R.string.tip_unknown_error)
                                )
                            }
                        }


                        // Uses the same "failed: <code>" format, e.g. "failed: 202003".
                        EventLogger.getInstance().log("login_page_mail_forgotpassword", "login", "email", null, CollectionUtils.toMap("result", "failed: %s".format("" + code)))

                    }

                    // Only shows a toast; nothing is logged and the view is not told.
                    override fun onNetworkError() {
                        ToastUtils.showToast(ResourceUtils.getString(R.string.network_error))
                    }
                })
    }
}
