/*
 * Backs the login view. Login, result-only login and registration are passed straight to UserApi
 * as Observables. Login results are judged by UserManager using the view's mode. The sign-up
 * message is built with clickable terms and privacy links that report taps to a LoginListener.
 * reset() loads the login panel config and registers the request's disposable with the presenter.
 */
package com.lorrenia.quasato.user.login

import android.text.TextPaint
import android.text.style.ClickableSpan
import android.view.View
import com.lorrenia.framework.network.kit.ApiSubscriber
import com.lorrenia.framework.preferences.AppPreferences
import com.lorrenia.framework.utils.ResourceUtils
import com.lorrenia.framework.utils.StringUtils
import com.lorrenia.framework.utils.rx.RxCache
import com.lorrenia.quasato.user.R
import com.lorrenia.quasato.user.UserApi
import com.lorrenia.quasato.user.UserManager
import com.lorrenia.quasato.user.model.LoginModel
import com.lorrenia.quasato.user.model.LoginPanelBean
import com.lorrenia.quasato.user.model.LoginRespResult
import com.lorrenia.quasato.user.model.LoginResultModel
import com.lorrenia.quasato.user.model.RegisterModel
import com.lorrenia.quasato.user.network.ApiServiceHolder
import io.reactivex.Observable

class LoginPresenter : LoginContract.Presenter() {
    override fun getViewClass(): Class<*>? {
        return LoginContract.View2::class.java
    }

    override fun login(loginModel: LoginModel): Observable<LoginResultModel> {
        return UserApi.login(loginModel)
    }

    /**
     * Uses the UserApi call without a device id and returns the raw LoginRespResult rather than a
     * LoginResultModel.
     */
    override fun loginForResult(loginModel: LoginModel): Observable<LoginRespResult> {
        return UserApi.loginWithoutDeviceId(loginModel)
    }

    override fun register(registerModel: RegisterModel): Observable<LoginResultModel> {
        return UserApi.register(registerModel)
    }

    override fun getRegisterToken(registerModel: RegisterModel): String? {
        // Maps the register mode to a token string, and any other mode (including null) gives
        // null. For example, "phone" becomes "facebook_phone_register" and "email" becomes
        // "email_register", while "phone_password", "line", "otp_message" and "otp_email" come
        // back unchanged.
        when (registerModel.mode) {
            "email" -> return "email_register"
            "phone" -> return "facebook_phone_register"
            "phone_password" -> return "phone_password"
            "facebook" -> return "facebook_register"
            "google" -> return "google_register"
            "line" -> return "line"
            "otp_message" -> return "otp_message"
            "otp_email" -> return "otp_email"
            else -> return null
        }
    }

    override fun isLoginValid(model: LoginResultModel): Boolean {
        // The result comes only from UserManager.handleLoginResult. When no view is attached, mode
        // 0 is passed in place of view.getMode().
        return if (UserManager.handleLoginResult(model, view?.getMode() ?: 0)) {
            true
        } else false
    }

    override fun getErrorMessage(listener: LoginListener): CharSequence? {
        val terms = ResourceUtils.getString(R.string.terms_of_service)
        val privacy = ResourceUtils.getString(R.string.privacy_policy)
        // Both link texts are formatted into the template first, so the applySpan calls below can
        // find them in the message.
        val message = ResourceUtils.getFormattedString(R.string.signup_loading_page_new, terms, privacy)
        // The spans are applied in two nested passes: the inner call wraps the terms text in
        // TermsOfServiceSpan, and the outer call wraps the privacy text in PrivacyPolicySpan on
        // that result, so the returned text carries both links.
        return StringUtils.applySpan(
                StringUtils.applySpan(
                        message,
                        terms,
                        1,
                        TermsOfServiceSpan(listener)
                ),
                privacy,
                1,
                PrivacyPolicySpan(listener))
    }

    // Fetches the login panel config and stores whether phone login is shown.
    override fun reset() {
        // Only onData writes state. onNetworkError and showError have empty bodies, so a failed
        // request leaves the stored flag at its previous value.
        val subscriber = ApiServiceHolder.api.getLoginPanel()
                .compose(RxCache.passThroughTransformer())
                .subscribeWith(object : ApiSubscriber<LoginPanelBean>() {
                    override fun onData(loginPanelBean: LoginPanelBean) {
                        saveLoginPanel(loginPanelBean)
                    }

                    fun saveLoginPanel(bean: LoginPanelBean?) {
                        if (null != bean) {
                            // A null bean leaves the preference untouched, and a missing
                            // isShowPhoneLogin is stored as false.
                            AppPreferences.isShowPhoneLogin = bean.isShowPhoneLogin ?: false
                        }
                    }

                    override fun onFinish() {
                        view?.showLoginError()
                    }

                    override fun onNetworkError() {

                    }

                    override fun showError(code: Int, msg: String?) {

                    }
                })
        // The subscription's disposable is handed to addDisposable so it is held with the
        // presenter's other subscriptions.
        subscriber?.let { addDisposable(it.getDisposable()) }
    }

    /**
     * Sends taps on the terms text to listener.onTermsClick. updateDrawState does not call super,
     * so only underline and anti-aliasing are set, and ClickableSpan's default link color is not
     * applied.
     */
    class TermsOfServiceSpan(private val listener: LoginListener) : ClickableSpan() {

        override fun onClick(widget: View) {
            listener.onTermsClick()
        }

        override fun updateDrawState(ds: TextPaint) {
            ds.isAntiAlias = true
            ds.isUnderlineText = true
        }

    }

    /**
     * Same as TermsOfServiceSpan, but taps go to listener.onPrivacyClick.
     */
    class PrivacyPolicySpan(private val listener: LoginListener) : ClickableSpan() {

        override fun onClick(widget: View) {
            listener.onPrivacyClick()
        }

        override fun updateDrawState(ds: TextPaint) {
            ds.isAntiAlias = true
            ds.isUnderlineText = true
        }

    }

    /**
     * Implemented by the caller of getErrorMessage to receive taps on the two links.
     */
    interface LoginListener {
        fun onTermsClick()
        fun onPrivacyClick()
    }
}
