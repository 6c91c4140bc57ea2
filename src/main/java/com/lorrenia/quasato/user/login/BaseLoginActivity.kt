/*
 * Drives a sign-in screen that offers phone, email, Google and Facebook sign-in, then turns each
 * outcome into a login or, failing that, a registration. A button click starts a helper screen for
 * a result; onActivityResult builds a LoginModel or RegisterModel, records the mode and either
 * calls the presenter or passes a LoginResultModel straight on. The nested network callbacks get
 * the server's reply and route it to handleLoginResult or onRegisterSuccess. Both of those end in
 * navigateAfterLogin. The two models are shared state: each flow clears the other model before it
 * runs, so later callbacks read only the flow that started them.
 */
package com.lorrenia.quasato.user.login

import android.content.Context
import android.content.Intent
import android.net.Uri
import android.os.Bundle
import android.text.TextUtils
import android.view.View
import android.widget.ImageView
import android.widget.RelativeLayout
import android.widget.TextView
import androidx.appcompat.app.AlertDialog
import com.appsflyer.AppsFlyerLib
import com.google.firebase.analytics.FirebaseAnalytics
import com.lorrenia.common.view.RingProgress
import com.lorrenia.framework.App
import com.lorrenia.framework.fragment.mvp.BaseMvpActivity
import com.lorrenia.framework.log.EventLogger
import com.lorrenia.framework.network.kit.ApiSubscriber
import com.lorrenia.framework.preferences.AppPreferences
import com.lorrenia.framework.route.AppRouter
import com.lorrenia.framework.utils.CollectionUtils
import com.lorrenia.framework.utils.DeviceUtils
import com.lorrenia.framework.utils.Logger
import com.lorrenia.framework.utils.ResourceUtils
import com.lorrenia.framework.utils.TextMovementHelper
import com.lorrenia.framework.utils.ThreadUtils
import com.lorrenia.framework.utils.ToastUtils
import com.lorrenia.framework.utils.ext.bindView
import com.lorrenia.quasato.user.R
import com.lorrenia.quasato.user.UserApi
import com.lorrenia.quasato.user.UserManager
import com.lorrenia.quasato.user.UserPreferences
import com.lorrenia.quasato.user.guide.NuxGuideFriendsActivity
import com.lorrenia.quasato.user.guide.NuxInfoActivity
import com.lorrenia.quasato.user.login.email.EmailUserStore
import com.lorrenia.quasato.user.login.email.ui.SelectOldEmailActivity
import com.lorrenia.quasato.user.login.phone.RequestThrottle
import com.lorrenia.quasato.user.login.phone.ui.BindPasswordActivity
import com.lorrenia.quasato.user.login.phone.ui.InputPhoneActivity
import com.lorrenia.quasato.user.model.LoginModel
import com.lorrenia.quasato.user.model.LoginRespResult
import com.lorrenia.quasato.user.model.LoginResultModel
import com.lorrenia.quasato.user.model.NuxStep
import com.lorrenia.quasato.user.model.RegisterModel
import com.lorrenia.quasato.user.model.ThirdPartyModel

/**
 * Subclasses must supply initLayout, which has to set the content view holding every bound id, and
 * onLoginComplete, which runs just before a finished login closes the screen.
 */
abstract class BaseLoginActivity : BaseMvpActivity<LoginContract.Presenter, LoginContract.View2>(), LoginContract.View2 {
    /**
     * One spinner shared by every flow; BaseNetworkCallback.onFinish hides it once a request ends.
     */
    protected val mProgress: RingProgress by lazy { RingProgress(this) }
    abstract fun initLayout()

    private val containerView: View by bindView(R.id.container_view)
    private val tvPolicy: TextView by bindView(R.id.tv_policy)
    private val tvLoginPhone: TextView by bindView(R.id.tv_login_phone)
    private val rlOr: View by bindView(R.id.rl_or)
    private val rlLoginOther: View by bindView(R.id.rl_login_other)

    private val tvLoginEmail: TextView by bindView(R.id.tv_login_email)
    private val tvLoginLine: TextView by bindView(R.id.tv_login_line)

    private val rlLoginFacebook: RelativeLayout by bindView(R.id.rl_login_facebook)
    private val rlLoginGoogle: RelativeLayout by bindView(R.id.rl_login_google)
    private val tvMoreWays: TextView by bindView(R.id.tv_more_ways)
    /**
     * Read lazily from the launching intent's "deep_link_url" extra, so it is null when the caller
     * sent none.
     */
    protected val mDeepLinkUrl: String? by lazy { intent.getStringExtra("deep_link_url") }
    private val ivConnectService: ImageView by bindView(R.id.iv_connect_service)

    /**
     * Set to 1 for Facebook, 2 for Google and 3 for phone in onActivityResult; it stays 0 until
     * one of those runs, and the email flows never change it.
     */
    private var mode: Int = 0
    override fun getMode(): Int {
        return mode
    }

    /**
     * At most one of these is meant to be live: the login helpers null registerModel and the
     * register helpers null loginModel before they send a request.
     */
    private var loginModel: LoginModel? = null
    private var registerModel: RegisterModel? = null
    /**
     * initLayout must come before setupViews, because setupViews touches views found by id in the
     * layout that initLayout sets. The presenter is reset before any click can reach it.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        initLayout()
        presenter.reset()
        setupViews()
    }

    override fun createPresenter(): LoginContract.Presenter {
        return LoginPresenter()
    }

    /**
     * Every sign-in button first asks RequestThrottle.throttle(); when it returns true the click
     * is dropped, which keeps a double tap from starting two helper screens.
     */
    private fun setupViews() {
        //连接谷歌登陆，如果找不到权限的话，需要移除
        if (!DeviceUtils.isGooglePlayServicesAvailable()) {
            // Without Play services the Google button is hidden, so the "show" event is logged
            // only when the button can actually appear.
            rlLoginGoogle.visibility = View.GONE
        } else {
            EventLogger.instance.logShow(getPageName(), "google", source, null)
        }
        updatePhoneLoginVisibility()

        //防止点击穿透
        containerView.setOnClickListener({ _ ->

        })
        // The presenter builds the policy text with two click targets that open the terms and
        // privacy screens. The movement method makes those spans clickable, and the transparent
        // highlight hides the tap tint.
        tvPolicy.text = presenter.getErrorMessage(object : LoginPresenter.LoginListener {
            override fun onTermsClick() {
                AppRouter.jumpToTermsOfService(this@BaseLoginActivity)
            }

            override fun onPrivacyClick() {
                AppRouter.jumpToPrivacyPolicy(this@BaseLoginActivity)
            }
        })
        tvPolicy.movementMethod = TextMovementHelper.getInstance()
        tvPolicy.highlightColor = ResourceUtils.getColor(android.R.color.transparent)
        tvLoginPhone.isEnabled = true
        // The phone row opens InputPhoneActivity under request code 112; its result is handled
        // together with 108 in onActivityResult.
        rlLoginOther.setOnClickListener(
                object : View.OnClickListener {
                    override fun onClick(v: View?) {
                        if (RequestThrottle.throttle()) {
                            return
                        }
                        val intent = Intent(this@BaseLoginActivity, InputPhoneActivity::class.java)
                        startActivityForResult(intent, 112)
                        EventLogger.instance.logEvent(getPageName(), "click", "phone", source, null)
                    }
                }
        )

        // The spinner is shown before the auth screen opens. If the auth result comes back
        // canceled, failed or without data, onActivityResult hides it again.
        rlLoginGoogle.setOnClickListener(
                object : View.OnClickListener {
                    override fun onClick(v: View?) {
                        if (RequestThrottle.throttle()) {
                            return
                        }
                        mProgress.show()
                        startAuthActivity(AuthShadowActivity.ConnectType.GOOGLE)
                        EventLogger.instance.logEvent(getPageName(), "click", "google", source, null)
                    }
                }
        )

        ivConnectService.setOnClickListener(
                object : View.OnClickListener {
                    override fun onClick(v: View) {
                        if (RequestThrottle.throttle()) {
                            return
                        }
                        // Pressing "contact" opens a mail composer, shows a "copied" toast and
                        // puts the support address on the clipboard, so the user keeps the address
                        // even if no mail app opens.
                        val dialog = AlertDialog.Builder(this@BaseLoginActivity)
                                .setTitle(getString(R.string.user_connect_service))
                                .setMessage(getString(R.string.user_service_title))
                                .setPositiveButton(getString(R.string.user_text_ok), { _, _ -> })
                                .setNegativeButton(R.string.contact, { _, _ ->
                                    sendEmail(this@BaseLoginActivity, "", "", "help@contact.example")
                                    ToastUtils.showToast(ResourceUtils.getString(R.string.copied))
                                    ResourceUtils.copyToClipboard("Label", "help@contact.example")
                                }).setCancelable(false)
                                .create()
                        dialog?.show()
                    }

                }
        )

        tvLoginEmail.setOnClickListener(
                object : View.OnClickListener {
                    override fun onClick(v: View?) {
                        if (RequestThrottle.throttle()) {
                            return
                        }
                        SelectOldEmailActivity.start(this@BaseLoginActivity)

                        EventLogger.instance.logEvent(getPageName(), "click", "email", source, null)
                    }
                }
        )

        // Unlike Google, no spinner is shown here; it appears only once loginWithLoginModel sends
        // the Facebook token.
        rlLoginFacebook.setOnClickListener(
                object : View.OnClickListener {
                    override fun onClick(v: View?) {
                        if (RequestThrottle.throttle()) {
                            return
                        }
                        startAuthActivity(AuthShadowActivity.ConnectType.FACEBOOK)

                        EventLogger.instance.logEvent(getPageName(), "click", "facebook", source, null)
                    }
                }
        )

        tvLoginLine.setOnClickListener { if (RequestThrottle.throttle()) return@setOnClickListener  }
    }

    /**
     * Builds a mailto SENDTO intent for the address. Any exception from startActivity, such as no
     * app handling mailto, is caught and ignored, so the call does nothing in that case.
     */
    fun sendEmail(context: Context, subject: String?, text: String?, address: String): Unit {
        val uri = Uri.parse("mailto:$address")
        val it = Intent(Intent.ACTION_SENDTO, uri)
        it.putExtra(Intent.EXTRA_EMAIL, address)
        it.putExtra(Intent.EXTRA_SUBJECT, subject)
        it.putExtra(Intent.EXTRA_TEXT, text)
        try {
            context.startActivity(it)
        } catch (e: Exception) {
        }
    }

    /**
     * Reads the phone-login flag on each call, so showLoginError can hide or show the row again
     * later. A "show" event is logged only when the row becomes visible.
     */
    private fun updatePhoneLoginVisibility() {
        rlLoginOther.visibility = if (AppPreferences.instance.isShowPhoneLogin) {
            EventLogger.instance.logEvent(getPageName(), "show", "phone", source, null)
            View.VISIBLE
        } else {
            View.GONE
        }
    }


    /**
     * Starts AuthShadowActivity under request code 102. The connect type goes out as an extra, and
     * onActivityResult reads the same key back to decide which provider answered.
     */
    private fun startAuthActivity(connectType: Int) {
        val intent = Intent()
        intent.putExtra("key_connect_type", connectType)
        intent.putExtra("key_accountkit_custom", false)
        intent.setClass(this, AuthShadowActivity::class.java)
        startActivityForResult(intent, 102)
    }

    /**
     * Clears registerModel first, so a stale registration cannot be picked up by RegisterCallback.
     * It does nothing if no loginModel was set.
     */
    private fun loginWithLoginModel() {
        registerModel = null
        loginModel?.let {
            mProgress.show()
            presenter.login(it).subscribe(loginCallback)
        }
    }

    /**
     * Uses presenter.loginForResult, whose reply is a LoginRespResult that leads to the
     * bind-password screen, rather than the LoginResultModel used by plain login. A non-phone
     * model throws.
     */
    private fun loginWithPhoneModel() {
        registerModel = null
        loginModel?.let { it ->
            mProgress.show()
            if ("phone" != it.loginMode) throw RuntimeException("this function only use to login with phone number")
            presenter.loginForResult(it)
                    .subscribe(PhoneLoginCallback())
        }
    }

    /**
     * Clears loginModel and sends registerModel straight through UserApi.registerWithoutDeviceId.
     * The reply goes to the bind-password screen under request code 111, whose result is then
     * treated as a registration.
     */
    private fun loginByRegisterModel() {
        loginModel = null
        registerModel?.let {
            if ("phone" != it.mode) throw RuntimeException("this function only use to login with phone number")
            mProgress.show()
            UserApi.registerWithoutDeviceId(it)
                    .subscribe(BindPasswordCallback())
        }
    }

    /**
     * Part of the view contract: a login error only re-checks whether the phone row should be
     * shown.
     */
    override fun showLoginError() {
        updatePhoneLoginVisibility()
    }

    /**
     * Clears loginModel after the callers have copied its token and mode into registerModel; the
     * order matters, since LoginCallback.showError reads loginModel while it fills registerModel.
     */
    private fun registerWithRegisterModel() {
        loginModel = null
        registerModel?.let {
            mProgress.show()
            presenter.register(it).subscribe(registerCallback)
        }
    }

    /**
     * Logs only for the five known login modes. For any other mode, or when loginModel is null,
     * the early return skips the event.
     */
    private fun logLoginError(errorCode: Int, errorMessage: String?) {
        loginModel?.let {
            val type = when (it.loginMode) {
                "email", "phone", "facebook", "line", "google" -> it.loginMode
                else -> return
            }
            EventLogger.instance.logEvent(getPageName(), "login", type, source,
                    CollectionUtils.buildParams("result", "failed", "error_code", errorCode, "error_msg", errorMessage))
        }
    }

    /**
     * Every successful login ends here, whether it came from a network reply or from a result a
     * helper screen returned.
     */
    private fun handleLoginResult(resultModel: LoginResultModel, isSetPassword: Boolean) {
        // Runs when loginModel is null, for example after a register flow cleared it: the user
        // sees a generic error and nothing is logged or navigated.
        loginModel ?: let {
            showToast(getString(R.string.tip_unknown_error))
            return
        }
        loginModel?.let {
            val type = when (it.loginMode) {
                "email", "phone", "facebook", "line", "google" -> it.loginMode
                else -> null
            }
            type?.let {
                EventLogger.instance.logEvent(getPageName(), "login", type, source,
                        CollectionUtils.buildParams("result", "success"))
            }
            // The success event above is logged before validity is checked, so an invalid result
            // is still counted as a successful login before the error toast.
            if (presenter.isLoginValid(resultModel)) {

                navigateAfterLogin(false)
                ThreadUtils.runOnMainThread(LoginSuccessToast(isSetPassword))
            } else {
                showToast(getString(R.string.tip_unknown_error))
            }
        }
    }

    /**
     * Request codes: 102 is the third-party auth screen, 108 and 112 the phone screens, 6 an email
     * result carrying "email" and "password" extras, 111 bind-password after registration, and 101
     * the post-registration info screen. Any other code just hides the spinner.
     */
    override fun onActivityResult(requestCode: Int, resultCode: Int, intent: Intent?) {
        super.onActivityResult(requestCode, resultCode, intent)
        when (requestCode) {
            102 -> {
                // A cancel hides the spinner quietly; a failure also shows a toast inside
                // isAuthSuccess.
                if (!isAuthSuccess(resultCode)) {
                    mProgress.hide()
                    return
                }
                if (intent == null) {
                    mProgress.hide()
                    return
                }
                // -1 matches none of the branches below, so an answer without a connect type does
                // nothing and the spinner stays up.
                val connectType: Int = intent.getIntExtra("key_connect_type", -1)
                if (connectType == AuthShadowActivity.ConnectType.FACEBOOK) {
                    val (facebookToken) = intent.getParcelableExtra<ThirdPartyModel.FacebookModel>("key_connect_data")
                    loginModel = LoginModel("facebook", null, null, facebookToken, null)
                    mode = 1
                    loginWithLoginModel()
                } else if (connectType == AuthShadowActivity.ConnectType.GOOGLE) {
                    val (googleToken, authCode) = intent.getParcelableExtra<ThirdPartyModel.GoogleModel>("key_connect_data")
                    loginModel = LoginModel("google", null, null, googleToken, authCode)
                    mode = 2
                    loginWithLoginModel()
                } else if (connectType == AuthShadowActivity.ConnectType.ACCOUNT_KIT) {
                    // The auth screen may have finished the phone login on its own; then its
                    // LoginResultModel is used directly. Otherwise its token is sent through
                    // loginWithPhoneModel.
                    if (resultCode == AuthShadowActivity.ResultCode.LOGGED_IN) {
                        loginModel = LoginModel("phone", null, null, null, null)
                        mode = 3
                        val loginResultModel = intent.getParcelableExtra<LoginResultModel>("loginModel")
                        val isSetPassword = intent.getBooleanExtra("key_is_set_password", false)
                        handleLoginResult(loginResultModel, isSetPassword)
                    } else {
                        val (accountkitToken) = intent.getParcelableExtra<ThirdPartyModel.AccountKitModel>("key_connect_data")
                        loginModel = LoginModel("phone", null, null, accountkitToken, null)
                        mode = 3
                        loginWithPhoneModel()
                    }

                }
            }
            // RESULT_OK and LOGGED_IN are handled the same way. OTP_SENT is treated as a finished
            // registration, with "otp_message" as the mode when no registerModel exists yet.
            108, 112 -> {
                if (intent == null) return
                if (resultCode == RESULT_OK) {
                    loginModel = LoginModel("phone", null, null, null, null)
                    mode = 3
                    val loginResultModel = intent.getParcelableExtra<LoginResultModel>("loginModel")
                    val isSetPassword = intent.getBooleanExtra("key_is_set_password", false)
                    handleLoginResult(loginResultModel, isSetPassword)
                } else if (resultCode == AuthShadowActivity.ResultCode.OTP_SENT) {
                    // An existing registerModel is kept, so a phone registration already under way
                    // keeps its own token and mode.
                    if (registerModel == null) {
                        registerModel = RegisterModel()
                        registerModel?.mode = "otp_message"
                    }
                    val loginResultModel = intent.getParcelableExtra<LoginResultModel>("loginModel")
                    registerCallback.onRegisterSuccess(loginResultModel)
                } else if (resultCode == AuthShadowActivity.ResultCode.LOGGED_IN) {
                    loginModel = LoginModel("phone", null, null, null, null)
                    mode = 3
                    val loginResultModel = intent.getParcelableExtra<LoginResultModel>("loginModel")
                    val isSetPassword = intent.getBooleanExtra("key_is_set_password", false)
                    handleLoginResult(loginResultModel, isSetPassword)
                }
            }
            // The credentials are saved whenever the result carries a user, before the result code
            // is checked, so even a registration result stores them.
            6 -> {
                if (intent == null) return
                var loginResultModel = intent.getParcelableExtra<LoginResultModel>("loginModel")
                // The result model is read for every code in this branch, before the result code
                // is known.
                val user = loginResultModel.user
                if (user != null) {
                    EmailUserStore.saveCredentials(user, intent.getStringExtra("email"), intent.getStringExtra("password"))
                }
                when (resultCode) {
                    AuthShadowActivity.ResultCode.LOGGED_IN -> {
                        loginModel = LoginModel("email", null, null, null, null)
                        val isSetPassword = intent.getBooleanExtra("key_is_set_password", false)
                        handleLoginResult(loginResultModel, isSetPassword)
                    }
                    RESULT_OK -> {
                        loginModel = LoginModel("email", null, null, null, null)
                        val isSetPassword = intent.getBooleanExtra("key_is_set_password", false)
                        handleLoginResult(loginResultModel, isSetPassword)
                    }
                    // Result code 3 is handled like OTP_SENT in the phone branch, with "otp_email"
                    // as the default register mode.
                    3 -> {
                        if (registerModel == null) {
                            registerModel = RegisterModel()
                            registerModel?.mode = "otp_email"
                        }
                        registerCallback.onRegisterSuccess(loginResultModel)
                    }
                    else -> {
                        // Any other result closes the screen through the registration route, but
                        // only for a visitor account; otherwise the screen stays open.
                        if (UserManager.isVisitor()) {
                            handleDeepLink(true)
                        }
                    }
                }
            }
            // Reached after BindPasswordCallback launched the bind-password screen. If
            // registerModel was lost, it is rebuilt from loginModel's token and mode so
            // onRegisterSuccess can still classify the registration.
            111 -> {
                if (RESULT_OK == resultCode && intent != null) {
                    if (registerModel == null) {
                        registerModel = RegisterModel()
                        registerModel?.token = loginModel?.token
                        registerModel?.mode = loginModel?.loginMode
                    }
                    val loginResultModel = intent.getParcelableExtra<LoginResultModel>("loginModel")
                    registerCallback.onRegisterSuccess(loginResultModel)
                }
            }
            // NuxInfoActivity was opened by navigateAfterLogin(true). Whatever it returns, the app
            // goes to the main screen and this screen finishes.
            101 -> {
                AppRouter.jumpToMain(this)
                finish()
            }
            else -> {
                mProgress.hide()
            }
        }

    }


    /**
     * Any code other than CANCELED or FAILED counts as success, including LOGGED_IN and OTP_SENT.
     */
    private fun isAuthSuccess(resultCode: Int): Boolean {
        if (resultCode == AuthShadowActivity.ResultCode.CANCELED) {
            return false
        } else if (resultCode == AuthShadowActivity.ResultCode.FAILED) {
            showToast(getString(R.string.user_warning_connect_third_party_fail))
            return false
        }

        return true
    }

    open fun showToast(msg: String) {
        ToastUtils.showToast(msg)
    }

    /**
     * A current user without a stage name stops the flow with an error toast. A registration opens
     * NuxInfoActivity for a result; a login goes through handleDeepLink.
     */
    private fun navigateAfterLogin(isRegister: Boolean) {
        val currentUser = UserManager.getCurrentUser()
        if (currentUser?.stageName == null) {
            showToast(getString(R.string.tip_unknown_error))
            return
        }
        if (isRegister) {
            startActivityForResult(Intent(this, NuxInfoActivity::class.java), 101)
        } else {
            handleDeepLink(false)
        }
    }

    fun onApplyTheme() {

    }

    abstract fun onLoginComplete()

    private var pendingStep: String? = null //保存这个字段，在NUX后显示
    /**
     * Both paths finish the activity. A registration opens the next onboarding step first, and a
     * login calls onLoginComplete first.
     */
    private fun handleDeepLink(isRegister: Boolean) {
        finishWithRoute(isRegister)
    }

    private fun finishWithRoute(isRegister: Boolean) {
        UserPreferences.isDeepLinkLoginUser = false
        EventLogger.instance.logEvent(getPageName(), "request", "deeplink", source,
                CollectionUtils.buildParams("is_deeplink", UserPreferences.isDeepLinkLoginUser))
        if (isRegister) {
            openNextStep()
        } else {
            onLoginComplete()
        }
        finish()
    }

    /**
     * When pendingStep starts with the age-verification step, that step opens: first a language
     * check if no content language is set, otherwise the age screen. In every other case, a null
     * pendingStep included, the friends guide opens.
     */
    private fun openNextStep() {
        pendingStep?.let {
            if (it.startsWith(NuxStep.SupportSteps.AGE_VERIFICATION)) {
                if (TextUtils.isEmpty(AppPreferences.instance.contentLanguageCode)) {
                    AppRouter.checkNuxLanguage(this, NuxStep.SupportSteps.AGE_VERIFICATION)
                } else {
                    AppRouter.jumpToAge(this, true, 3)
                }
                return
            }
        }
        startActivity(Intent(this, NuxGuideFriendsActivity::class.java))
    }

    /**
     * Single instances are reused for every request. RegisterCallback is also called directly from
     * onActivityResult and BindPasswordCallback.
     */
    private val loginCallback = LoginCallback()
    private val registerCallback = RegisterCallback()

    /**
     * Shared base for every request callback: it hides the spinner when a request ends and picks
     * the error toast. Subclasses override showError to route particular codes.
     */
    abstract inner class BaseNetworkCallback<M> : ApiSubscriber<M>() {
        override fun onFinish() {
            mProgress.hide()
        }

        // An empty server message falls back to the generic error text, so the user never gets a
        // blank toast.
        override fun showError(errorCode: Int, message: String) {
            if (message.isEmpty()) {
                ToastUtils.showToast(ResourceUtils.getString(R.string.tip_unknown_error))
            } else {
                ToastUtils.showToast(message)
            }
        }

        override fun onNetworkError() {
            showToast(getString(R.string.network_error))
        }
    }

    /**
     * The toast text says whether a password was also set. It is posted to the main thread after
     * navigation has been started.
     */
    private class LoginSuccessToast(val withSetPassword: Boolean) : Runnable {
        override fun run() {
            if (withSetPassword) {
                ToastUtils.showToast(ResourceUtils.getString(R.string.visitor_login_success_with_set_password))
            } else {
                ToastUtils.showToast(ResourceUtils.getString(R.string.visitor_login_success))
            }
        }

    }

    inner class LoginCallback : BaseNetworkCallback<LoginResultModel>() {
        override fun onData(t: LoginResultModel) {
            onLoginSuccess(t)
        }

        fun onLoginSuccess(model: LoginResultModel) {
            handleLoginResult(model, false)
        }

        /**
         * Error 141001 turns the login into a registration that reuses the same token. Phone
         * copies token and mode; Facebook, Google and Line also pass empty email and password and
         * copy authServiceCode when one is present. For other modes the error is ignored.
         */
        override fun showError(errorCode: Int, message: String) {
            if (errorCode == 141001) {
                when (loginModel?.loginMode) {
                    "phone" -> {
                        registerModel = RegisterModel()
                        registerModel?.token = loginModel?.token
                        registerModel?.mode = loginModel?.loginMode
                        registerWithRegisterModel()
                    }
                    "facebook", "google", "line" -> {
                        registerModel = RegisterModel()

                        registerModel?.emailAddress = ""
                        registerModel?.password = ""

                        // Only Google logins fill authServiceCode (from the auth code in
                        // onActivityResult), so Facebook and Line copy just the token.
                        if (loginModel?.authServiceCode != null) {
                            registerModel?.authServiceCode = loginModel?.authServiceCode
                            registerModel?.token = loginModel?.token
                        } else {
                            registerModel?.token = loginModel?.token
                        }

                        registerModel?.mode = loginModel?.loginMode
                        registerWithRegisterModel()
                    }
                    else -> {
                    }
                }
            } else {
                showToast(getString(R.string.tip_unknown_error))
                logLoginError(errorCode, message)
            }
        }
    }

    inner class RegisterCallback : BaseNetworkCallback<LoginResultModel>() {
        override fun onData(t: LoginResultModel) {
            onRegisterSuccess(t)
        }

        /**
         * The presenter turns registerModel into a token, which picks the analytics labels. For
         * example "otp_message" gives platform "facebook_phone_auth" and type "phone". Those are
         * sent to AppsFlyer and Firebase as "complete_registration" and then logged as a register
         * success.
         */
        fun onRegisterSuccess(model: LoginResultModel) {
            registerModel ?: let { showToast(getString(R.string.tip_unknown_error)); return }
            if (presenter.isLoginValid(model)) {
                val registerToken = presenter.getRegisterToken(registerModel!!)
                if (registerToken == null) {
                    Logger.d("register error: no register type equal")
                    return
                }
                // An unmatched token gives (null, null), which skips all three analytics events
                // but still navigates.
                val (platform, type) = when (registerToken) {
                    "facebook_register" -> Pair("facebook_auth", "facebook")
                    "line" -> Pair("line_auth", "line")
                    "facebook_phone_register" -> Pair("facebook_phone_auth", "phone")
                    "google_register" -> Pair("google_auth", "google")
                    "email_register" -> Pair("client_auth", "email")
                    "otp_email" -> Pair("client_auth", "email")
                    "otp_message" -> Pair("facebook_phone_auth", "phone")
                    else -> {
                        Pair(null, null)
                    }
                }
                if (type != null && platform != null) {
                    val eventValues = HashMap<String, Any>()
                    eventValues["type"] = platform
                    AppsFlyerLib.getInstance().trackEvent(App.INSTANCE, "complete_registration", eventValues)
                    val bundle = Bundle()
                    bundle.putString("type", platform)
                    FirebaseAnalytics.getInstance(App.INSTANCE).logEvent("complete_registration", bundle)
                    EventLogger.instance.logEvent(getPageName(), "register", type, source,
                            CollectionUtils.buildParams("result", "success"))
                }

                // Passing true routes to NuxInfoActivity (request 101) instead of the deep-link
                // finish used by logins.
                navigateAfterLogin(true)
            } else {
                showToast(getString(R.string.tip_unknown_error))
            }
        }

        /**
         * Uses the same token-to-type mapping as onRegisterSuccess. An unknown token or a missing
         * registerModel returns before anything is logged.
         */
        override fun showError(errorCode: Int, message: String) {
            registerModel ?: let { showToast(getString(R.string.tip_unknown_error)); return }
            val registerToken = presenter.getRegisterToken(registerModel!!)
            if (registerToken == null) {
                Logger.d("register error: no register type equal")
                return
            }
            val type = when (registerToken) {
                "facebook_register" -> "facebook"
                "line" -> "line"
                "facebook_phone_register" -> "phone"
                "google_register" -> "google"
                "email_register" -> "email"
                "otp_email" -> "email"
                "otp_message" -> "phone"
                else -> return
            }
            EventLogger.instance.logEvent(getPageName(), "register", type, source,
                    CollectionUtils.buildParams("result", "failed", "error_code", errorCode, "error_msg", message))
            // Error 202007 gets its own message; every other code gets the generic error.
            if (errorCode != 202007) {
                showToast(getString(R.string.tip_unknown_error))
            } else {
                showToast(getString(R.string.tip_upload_repeat_token))
            }
        }
    }

    /**
     * Handles the phone-token login. On success it opens the bind-password screen under request
     * code 108, and its result comes back through the 108/112 branch.
     */
    inner class PhoneLoginCallback : BaseNetworkCallback<LoginRespResult>() {
        override fun onData(t: LoginRespResult) {
            openBindPassword(t)
        }

        private fun openBindPassword(loginRespResult: LoginRespResult) {
            BindPasswordActivity.launch(this@BaseLoginActivity, loginRespResult, 108)
        }

        /**
         * As with LoginCallback, 141001 switches to registration, but through
         * loginByRegisterModel, so the phone user still reaches the bind-password screen.
         */
        override fun showError(errorCode: Int, message: String) {
            if (errorCode == 141001) {
                registerModel = RegisterModel()
                registerModel?.token = loginModel?.token
                registerModel?.mode = loginModel?.loginMode
                loginByRegisterModel()
            } else {
                showToast(getString(R.string.tip_unknown_error))
                logLoginError(errorCode, message)
            }
        }
    }

    /**
     * On success the bind-password screen opens under request code 111, whose result
     * onActivityResult passes to onRegisterSuccess.
     */
    inner class BindPasswordCallback : BaseNetworkCallback<LoginRespResult>() {
        override fun onData(t: LoginRespResult) {
            openBindPassword(t)
        }

        private fun openBindPassword(loginRespResult: LoginRespResult) {
            BindPasswordActivity.launch(this@BaseLoginActivity, loginRespResult, 111)
        }

        /**
         * A failure here is logged and shown as a registration failure, because the request was a
         * registration.
         */
        override fun showError(errorCode: Int, message: String) {
            registerCallback.showError(errorCode, message)
        }

    }


}
