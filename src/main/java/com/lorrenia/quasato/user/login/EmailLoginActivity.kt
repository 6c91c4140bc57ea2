/*
 * Runs an email-and-password login screen and hands its outcome back to the caller as an activity
 * result. Text-change listeners keep emailFilled and passwordFilled current, and the confirm
 * button is switched on only when both are true. Tapping confirm copies both fields into email and
 * password and subscribes loginCallback to the presenter's login call. Success returns the login
 * model and the credentials with LOGGED_IN; failures set field warnings or show a toast. The
 * forgot-password link sends a reset request, opens ForgetPasswordActivity, and passes any
 * non-cancelled result from it on to this screen's caller.
 */
package com.lorrenia.quasato.user.login

import android.app.Activity
import android.content.Intent
import android.graphics.Paint
import android.os.Build
import android.os.Bundle
import android.os.Parcelable
import android.text.TextPaint
import android.text.style.ClickableSpan
import android.view.View
import android.view.ViewTreeObserver
import android.widget.TextView
import androidx.appcompat.widget.Toolbar
import com.lorrenia.common.view.STProgress
import com.lorrenia.common.view.QuasaToButton
import com.lorrenia.framework.fragment.mvp.BaseMvpActivity
import com.lorrenia.framework.fragment.mvp.BasePresenter
import com.lorrenia.framework.log.EventLogger
import com.lorrenia.framework.network.converter.EmptyResponse
import com.lorrenia.framework.network.kit.ApiSubscriber
import com.lorrenia.framework.utils.CollectionUtils
import com.lorrenia.framework.utils.ResourceUtils
import com.lorrenia.framework.utils.ext.bindView
import com.lorrenia.framework.utils.keyboard.KeyboardUtils
import com.lorrenia.framework.utils.showToast
import com.lorrenia.quasato.user.R
import com.lorrenia.quasato.user.model.LoginResultModel
import com.lorrenia.quasato.user.view.InputEditText

/**
 * The presenter is typed as BasePresenter<*> and is cast to EmailContract.Presenter at each use,
 * so createPresenter must keep returning an implementation of that interface.
 */
class EmailLoginActivity : BaseMvpActivity<BasePresenter<*>, EmailContract.View2>(), EmailContract.View2 {

    private val mToolbar: Toolbar by bindView(R.id.toolbar)
    private val mEdtEmail: InputEditText by bindView(R.id.et_email_input)
    private val mEdtPassword: InputEditText by bindView(R.id.et_email_password)
    private val mBtwConfirm: QuasaToButton by bindView(R.id.btw_email_confirm)
    private val mTvForgetPassword: TextView by bindView(R.id.tv_email_forget_password)
    /**
     * Built lazily, so the dialog is created on the first showLoading call.
     */
    private val mProgress: STProgress by lazy {
        STProgress(this)
    }

    /**
     * Set from any prefilled text in initViews and updated afterwards only by validateEmail and
     * validatePassword.
     */
    private var emailFilled = false
    private var passwordFilled = false

    private var keyboardListener: ViewTreeObserver.OnGlobalLayoutListener? = null
    /**
     * Hold the values captured at tap time rather than the live field text, so results and extras
     * carry what was actually submitted.
     */
    private var email: String = ""
    private var password: String = ""

    /**
     * One subscriber object is reused for every login tap, and its disposable is registered again
     * on each subscribe.
     */
    private val loginCallback = object : ApiSubscriber<LoginResultModel>() {
        override fun onData(data: LoginResultModel) {
            handleLoginResult(data)
        }

        override fun onNetworkError() {
            ResourceUtils.getString(R.string.network_error).showToast()
        }

        fun handleLoginResult(model: LoginResultModel) {
            val intent = Intent()
            // The cast selects the Parcelable overload of putExtra, so the model must be
            // Parcelable at runtime or this throws.
            intent.putExtra("loginModel", model as Parcelable)
            intent.putExtra("email", email)
            intent.putExtra("password", password)
            // The result is set before finish so the caller receives it; the log call after finish
            // still runs because finish only schedules the close.
            setResult(AuthShadowActivity.ResultCode.LOGGED_IN, intent)
            finish()
            EventLogger.getInstance().log(pageName, "login", "email", sourceName, CollectionUtils.mapOf("result", "success"))
        }

        // Codes 102031, 202001 and 202020 warn on the email field and 202003 on the password
        // field, each falling back to a local string when message is null. These codes also
        // disable the button until a later edit passes validation again. Other codes only toast.
        // Every failure is logged with its code, e.g. "failed: 202003".
        override fun showError(code: Int, message: String?) {
            when (code) {
                102031 -> {
                    mEdtEmail.setWarning(message
                            ?: getString(R.string.Please_enter_a_valid_email_address))
                    mBtwConfirm.setClickAble(false)
                }
                202001 -> {
                    mEdtEmail.setWarning(message
                            ?: getString(R.string.Please_enter_a_valid_email_address))
                    mBtwConfirm.setClickAble(false)
                }
                202003 -> {
                    mEdtPassword.setWarning(message
                            ?: ResourceUtils.getString(R.string.Username_or_password_is_not_correct))
                    mBtwConfirm.setClickAble(false)
                }
                202020 -> {
                    mEdtEmail.setWarning(message
                            ?: getString(R.string.Please_enter_a_valid_email_address))
                    mBtwConfirm.setClickAble(false)
                }
                else -> (message ?: getString(R.string.tip_unknown_error)).showToast()
            }
            EventLogger.getInstance().log(pageName, "login", "email", sourceName, CollectionUtils.mapOf("result", "failed: ${code.toString()}"))
        }

        // Dismisses the progress dialog that the click handler showed before subscribing.
        override fun onFinish() {
            showLoading(false)
        }
    }

    private val forgetPasswordCallback = object : ApiSubscriber<EmptyResponse>() {
        override fun onData(data: EmptyResponse) {
            handleForgetPassword(data)
        }

        override fun onNetworkError() {
            ResourceUtils.getString(R.string.network_error).showToast()
        }

        fun handleForgetPassword(model: EmptyResponse) {
            // Request code 202 is the value onActivityResult checks to relay the reset screen's
            // result.
            startActivityForResult(Intent(this@EmailLoginActivity, ForgetPasswordActivity::class.java).putExtra("email", email), 202)
            EventLogger.getInstance().log(pageName, "request", "send_reset_email", sourceName, CollectionUtils.mapOf("result", "success"))
        }

        // For 202001 the email warning gets a tappable Sign Up link, and the button is disabled.
        // For 102031 and any other code only a toast is shown, with a local string when message is
        // null.
        override fun showError(code: Int, message: String?) {
            when (code) {
                102031 -> (message
                        ?: ResourceUtils.getString(R.string.Please_enter_a_valid_email_address)).showToast()
                202001 -> mEdtEmail.setWarningWithLink(ResourceUtils.getString(R.string.user_email_need_register, ResourceUtils.getString(R.string.Sign_Up)), ResourceUtils.getString(R.string.Sign_Up), R.color.text_title_color_primary, object : ClickableSpan() {
                    override fun updateDrawState(ds: TextPaint) {
                        ds.isAntiAlias = true
                        ds.isUnderlineText = true
                    }

                    override fun onClick(view: View) {
                        // Reads the field's current text rather than the email snapshot, then
                        // closes with result code 205002 so the caller can take over with that
                        // address.
                        setResult(205002, Intent().putExtra("email", mEdtEmail.text))
                        finish()
                    }
                }).apply { mBtwConfirm.setClickAble(false) }
                else -> (message
                        ?: ResourceUtils.getString(R.string.tip_unknown_error)).showToast()
            }

            EventLogger.getInstance().log(pageName, "request", "send_reset_email", sourceName, CollectionUtils.mapOf("result", "failed: ${code.toString()}"))
        }

        override fun onFinish() {
            showLoading(false)
        }
    }

    fun newPresenter(): EmailContract.Presenter {
        return EmailPresenter()
    }

    override fun createPresenter(): BasePresenter<*> {
        return newPresenter()
    }

    /**
     * Listeners are bound after initViews, so the prefilled email is written before any
     * text-change listener exists; initViews sets the filled flags directly for that reason.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_email_login)
        initViews()
        bindListeners()
    }


    private fun initViews() {
        setSupportActionBar(mToolbar)
        mToolbar.setNavigationOnClickListener { finish() }
        // Adds the underline bit to the existing paint flags with or, keeping the others.
        mTvForgetPassword.paint.apply { flags = flags or Paint.UNDERLINE_TEXT_FLAG }
        mEdtEmail.setInputMode(InputEditText.InputMode.email())
        mEdtEmail.setHint(getString(R.string.user_email_login_address))
        mEdtPassword.setInputMode(InputEditText.InputMode.password())
        mEdtPassword.setHint(getString(R.string.user_email_login_password))
        // A missing extra becomes an empty string; when an address is prefilled, focus moves
        // straight to the password field.
        mEdtEmail.setText(intent.getStringExtra("email").orEmpty())
        if (mEdtEmail.text.isNotEmpty()) {
            mEdtEmail.setFocus(false)
            mEdtPassword.setFocus(true)
        }
        mBtwConfirm.style = QuasaToButton.Style.solidWhite
        // The button starts disabled even with prefilled text; only a later validation with both
        // flags true enables it.
        mBtwConfirm.setClickAble(false)
        emailFilled = mEdtEmail.text.isNotEmpty()
        passwordFilled = mEdtPassword.text.isNotEmpty()

        // The listener is attached only when the dropdown is enabled, otherwise keyboardListener
        // stays null. Each shown keyboard's height is used to size the email dropdown.
        if (!mEdtEmail.isDropdownDisabled) {
            keyboardListener = KeyboardUtils.attachKeyboardListener(this, object : KeyboardUtils.KeyboardHeightListener {
                override fun onKeyboardShown(height: Int) {
                    mEdtEmail.setDropdownListHeight(height)
                }

                override fun onKeyboardHidden(height: Int) {
                    // nothing to do when the keyboard hides
                }
            })
        }
    }

    override fun onResume() {
        super.onResume()
        // On API 28 and above, focus is requested again on every resume, choosing the password
        // field whenever an email is present.
        if (Build.VERSION.SDK_INT >= 28) {
            if (mEdtEmail.text.isNotEmpty()) mEdtPassword.requestFocus() else mEdtEmail.requestFocus()
        }
    }

    /**
     * An empty field disables the button and warns; a non-empty one clears the warning with an
     * empty string. The button is enabled only when both flags are true, otherwise its state is
     * left alone. For example, typing an email while the password is empty gives true and false,
     * so the button stays disabled.
     */
    private fun validateEmail() {
        if (mEdtEmail.text.isEmpty()) {
            mBtwConfirm.setClickAble(false)
            emailFilled = false
            mEdtEmail.setWarning(getString(R.string.user_warning_email_empty))
        } else {
            mEdtEmail.setWarning("")
            emailFilled = true
        }
        if (passwordFilled && emailFilled) {
            mBtwConfirm.setClickAble(true)
        }
    }

    private fun validatePassword() {
        if (mEdtPassword.text.isEmpty()) {
            mBtwConfirm.setClickAble(false)
            passwordFilled = false
            mEdtPassword.setWarning(getString(R.string.user_warning_password_empty))
        } else {
            mEdtPassword.setWarning("")
            passwordFilled = true
        }
        if (passwordFilled && emailFilled) {
            mBtwConfirm.setClickAble(true)
        }
    }

    private fun bindListeners() {
        mEdtEmail.setTextChangeListener(object : InputEditText.TextChangeListener {
            override fun onTextChanged(s: String?) {
                validateEmail()
            }
        })
        mEdtPassword.setTextChangeListener(object : InputEditText.TextChangeListener {
            override fun onTextChanged(s: String?) {
                validatePassword()
            }
        })
        // Both fields are checked again at tap time; an empty one gets a warning and disables the
        // button instead of sending a request.
        mBtwConfirm.listener = object : QuasaToButton.ClickListener {
            override fun onClick(view: View) {
                email = mEdtEmail.text
                password = mEdtPassword.text
                when {
                    email.isEmpty() -> mEdtEmail.setWarning(getString(R.string.user_warning_email_empty)).apply { mBtwConfirm.setClickAble(false) }
                    password.isEmpty() -> mEdtPassword.setWarning(getString(R.string.user_warning_password_empty)).apply { mBtwConfirm.setClickAble(false) }
                    else -> {
                        showLoading(true)
                        (presenter as EmailContract.Presenter).login(email = email, password = password)
                                .subscribe(loginCallback)
                        // Registers the subscription with the base activity, which holds it
                        // alongside any earlier ones.
                        addDisposable(loginCallback.disposable)
                        EventLogger.getInstance().log("next", null)
                    }
                }
            }
        }
        // This link ignores the button state and checks only that the email is non-empty. An empty
        // email gets a warning, but unlike confirm the button is not disabled.
        mTvForgetPassword.setOnClickListener {
            email = mEdtEmail.text
            when (email.isEmpty()) {
                true -> mEdtEmail.setWarning(getString(R.string.user_warning_email_empty))
                false -> {
                    showLoading(true)
                    (presenter as EmailContract.Presenter).forgetPassword(email)
                            .subscribe(forgetPasswordCallback)
                    addDisposable(forgetPasswordCallback.disposable)
                    EventLogger.getInstance().log("forgot_password", null)
                }
            }
        }
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // result of the forgot-password screen is passed on to the caller
        if (202 == requestCode && Activity.RESULT_CANCELED != resultCode) {
            // A cancelled reset screen leaves the user here; any other code is forwarded unchanged
            // with its data.
            setResult(resultCode, data)
            finish()
        }
    }

    override fun onDestroy() {
        // Detached before super.onDestroy; keyboardListener may be null if none was attached.
        KeyboardUtils.detachKeyboardListener(this, keyboardListener)
        super.onDestroy()
    }

    fun showLoading(showLoading: Boolean) {
        if (showLoading) {
            mProgress.show()
        } else {
            mProgress.dismiss()
        }
    }

    companion object {
        /**
         * Starts the screen with request code 3 and the address to prefill. The caller may get
         * LOGGED_IN, 205002 or a result relayed from the reset screen.
         */
        fun launch(activity: Activity, email: String) {
            activity.startActivityForResult(Intent(activity, EmailLoginActivity::class.java).putExtra("email", email), 3)
        }
    }

    /**
     * Returned as pageName, which the success and failure log calls in both callbacks pass to
     * EventLogger.
     */
    override fun getPageName(): String {
        return "email_password_login"
    }
}
