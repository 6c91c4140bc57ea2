/*
 * Collects the password for an email sign-up, checks its length while the user types, and sends
 * the email, token and password through the presenter's register call. The call's stream is
 * subscribed with the single registerListener object, whose callbacks update this screen. When a
 * result is accepted, the listener logs analytics events, returns RESULT_OK and closes the
 * activity. Errors become either inline warnings or toasts. The loading dialog is shown on submit
 * and hidden in onFinish.
 */
package com.lorrenia.quasato.user.login

import android.app.Activity
import android.os.Bundle
import android.view.View
import android.widget.TextView
import androidx.appcompat.widget.Toolbar
import androidx.collection.ArrayMap
import com.appsflyer.AppsFlyerLib
import com.google.firebase.analytics.FirebaseAnalytics
import com.lorrenia.common.view.LoadingDialog
import com.lorrenia.common.view.QuasaToButton
import com.lorrenia.framework.App
import com.lorrenia.framework.fragment.mvp.BaseMvpActivity
import com.lorrenia.framework.log.EventLogger
import com.lorrenia.framework.network.kit.ApiSubscriber
import com.lorrenia.framework.preferences.AppPreferences
import com.lorrenia.framework.utils.CollectionUtils
import com.lorrenia.framework.utils.ResourceUtils
import com.lorrenia.framework.utils.ext.bindView
import com.lorrenia.framework.utils.showToast
import com.lorrenia.quasato.user.R
import com.lorrenia.quasato.user.UserManager
import com.lorrenia.quasato.user.model.LoginResultModel
import com.lorrenia.quasato.user.view.InputEditText

class EmailRegisterActivity : BaseMvpActivity<EmailRegisterContract.EmailRegisterContractPresenter, EmailRegisterContract.EmailRegisterContractView>(), EmailRegisterContract.EmailRegisterContractView {
    private val mToolbar: Toolbar by bindView(R.id.toolbar)
    private val mTvTip: TextView by bindView(R.id.tv_email_tip)
    private val mEdtInput: InputEditText by bindView(R.id.et_email_input)
    private val mBtwConfirm: QuasaToButton by bindView(R.id.btw_email_confirm)
    /**
     * Created on the first showLoading call, so no dialog exists until then.
     */
    private val mProgress by lazy { LoadingDialog(this) }
    /**
     * Read from the launching Intent's extras and passed to register without checks, so an absent
     * extra is sent as null.
     */
    private val mEmailAddress by lazy { intent.getStringExtra("email") }
    private val mEmailToken by lazy { intent.getStringExtra("user_email_token") }
    private var password = ""
    /**
     * Starts true from initViews. If the first text-change callback reports empty text, that
     * callback only clears the flag instead of showing the empty-password warning. Any non-empty
     * callback also clears it, so later deletions do show the warning.
     */
    private var warningShown = false
    private var resultCode = Activity.RESULT_CANCELED
    /**
     * Both bounds are inclusive: lengths 6 through 20 enable the confirm button.
     */
    private val minPasswordLength = 6
    private val maxPasswordLength = 20

    override fun createPresenter(): EmailRegisterContract.EmailRegisterContractPresenter {
        return RegisterPresenter()
    }

    override fun getPageName(): String {
        return "signup_page_mail"
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_email_register)
        initViews()
        bindListeners()
    }

    private fun initViews() {
        setSupportActionBar(mToolbar)
        mToolbar.setNavigationOnClickListener { finish() }
        val hintText = getString(R.string.Password)
        mEdtInput.setHint(hintText)
        mTvTip.setText(getString(R.string.Please_set_at_least_characters2))
        mEdtInput.setInputMode(InputEditText.InputMode.password())
        warningShown = true
        mEdtInput.setText("")
        mBtwConfirm.style = QuasaToButton.Style.solidWhite
        mEdtInput.setFocus(true)
        // The field was just cleared, so confirm starts disabled and only the text listener can
        // enable it.
        if (mEdtInput.text.isEmpty()) {
            mBtwConfirm.setClickAble(false)
        }
    }

    private fun bindListeners() {
        mEdtInput.setTextChangeListener(object : InputEditText.TextChangeListener{
            override fun onTextChanged(text: String?) {
                // The length checks read mEdtInput.text, not the callback argument. For example, 5
                // characters gives the too-short warning, 21 gives the too-long warning, and 6
                // clears the warning and enables confirm.
                if (text.isNullOrEmpty()) {
                    if (warningShown)
                        warningShown = false
                    else {
                        mEdtInput.setWarning(getString(R.string.user_warning_password_empty))
                        mBtwConfirm.setClickAble(false)
                    }
                } else {
                    warningShown = false
                    if (mEdtInput.text.length < minPasswordLength) {
                        mEdtInput.setWarning(getString(R.string.Please_set_at_least_characters))
                        mBtwConfirm.setClickAble(false)
                    } else if (mEdtInput.text.length > maxPasswordLength) {
                        mEdtInput.setWarning(getString(R.string.Please_max_pw_tips))
                        mBtwConfirm.setClickAble(false)
                    } else {
                        mBtwConfirm.setClickAble(true)
                        mEdtInput.setWarning("")
                    }
                }

            }

        })
        mBtwConfirm.listener = object : QuasaToButton.ClickListener{
            override fun onClick(view: View) {
                // Re-checked here because the button state can lag the field, so an empty submit
                // is still refused.
                password = mEdtInput.text
                if (password.isEmpty()) {
                    mEdtInput.setWarning(getString(R.string.user_warning_password_empty))
                    mBtwConfirm.setClickAble(false)
                } else {
                    showLoading(true)
                    // The same registerListener instance is reused on every submit. Its disposable
                    // goes to addDisposable so the base activity can dispose the request.
                    presenter.register(mEmailAddress, mEmailToken, password).subscribe(registerListener)
                    addDisposable(registerListener.disposable)
                }
                // Logged on every tap, whether or not a request was sent.
                EventLogger.getInstance().log(getPageName(), "click", "password_confirm", getSourceName(), null)
            }

        }
    }

    private fun showLoading(isShow: Boolean) {
        if (isShow) mProgress.showProgress() else mProgress.hideProgress()
    }

    private val registerListener = object : ApiSubscriber<LoginResultModel>() {
        override fun onNetworkError() {
            showToast(ResourceUtils.getString(R.string.network_error))

        }

        override fun onData(resultModel: LoginResultModel) {
            // If handleLoginResult returns false, this method does nothing and the page stays open
            // with no message.
            if (UserManager.handleLoginResult(resultModel, 4)) {
                // The success event records whether AppPreferences marks the device as
                // phone-first, sent as the string "true" or "false".
                EventLogger.getInstance().log(getPageName(), "register", "email", getSourceName(), CollectionUtils.toMap("result", "success", "isPhoneFirst", if (AppPreferences.instance.isPhoneFirstMccDevice) "true" else "false"))
                var params = ArrayMap<String, Any>()
                params["type"] = "client_auth"
                AppsFlyerLib.getInstance().trackEvent(App.INSTANCE,"complete_registration",params)
                var bundle = Bundle()
                bundle.putString("type", "client_auth")
                FirebaseAnalytics.getInstance(App.INSTANCE).logEvent("complete_registration",bundle)
                resultCode = Activity.RESULT_OK
                setResult(Activity.RESULT_OK)
                finish()
            }
        }

        override fun showError(errorCode: Int, msg: String?) {
            // Two codes get inline warnings on the field, with the too-short and too-long texts as
            // fallbacks when msg is null. Every other code shows a toast.
            when (errorCode) {
                202104 -> {
                    mEdtInput.setWarning(msg ?: getString(R.string.Please_set_at_least_characters))
                }
                202105 -> {
                    mEdtInput.setWarning(msg ?: getString(R.string.Please_max_pw_tips))
                }
                else -> {
                    showToast(msg ?: ResourceUtils.getString(R.string.tip_unknown_error))
                }
            }
            // The failure is logged with its code, for example "failed: 202105".
            EventLogger.getInstance().log(getPageName(), "register", "email", getSourceName(), CollectionUtils.toMap("result", String.format("failed: %s", errorCode.toString())))
        }


        // Runs after success or error, so the dialog opened in onClick is hidden either way.
        override fun onFinish() {
            showLoading(false)
        }
    }

}
