/*
 * Asks for a password for an email passed in by the caller and offers a resend link. Confirm sends
 * the email and typed password to presenter.login, and the resend link sends the email to
 * presenter.forgetPassword. The email is read from the Intent once in initData, before the
 * listeners that use it are bound. A successful onLoginResult hands the login model, email and
 * password back to the caller as RESULT_OK and closes the screen. showLoading toggles the shared
 * loading dialog.
 */
package com.lorrenia.quasato.user.login

import android.app.Activity
import android.content.Intent
import android.graphics.Paint
import android.os.Bundle
import android.os.Parcelable
import android.view.View
import android.widget.TextView
import androidx.appcompat.widget.Toolbar
import com.lorrenia.common.view.LoadingDialog
import com.lorrenia.common.view.QuasaToButton
import com.lorrenia.framework.fragment.mvp.BaseMvpActivity
import com.lorrenia.framework.log.EventLogger
import com.lorrenia.framework.utils.ResourceUtils
import com.lorrenia.framework.utils.ext.bindView
import com.lorrenia.framework.utils.showToast
import com.lorrenia.quasato.user.R
import com.lorrenia.quasato.user.model.LoginResultModel
import com.lorrenia.quasato.user.view.InputEditText

class ForgetPasswordActivity : BaseMvpActivity<LoginEmailContract.Presenter, LoginEmailContract.View2>(), LoginEmailContract.View2 {
    private val mToolbar: Toolbar by bindView(R.id.toolbar)
    private val mEdtPassword: InputEditText by bindView(R.id.edt_input_password)
    private val mBtwConfirm: QuasaToButton by bindView(R.id.btw_confirm)
    private val mTvResend: TextView by bindView(R.id.tv_resend)
    private val mProgress by lazy { LoadingDialog(this) }
    /**
     * Null when the Intent has no "email" extra. Resend checks for this, but login passes it on
     * unchanged.
     */
    private var email: String? = null

    override fun createPresenter(): LoginEmailContract.Presenter {
        return LoginEmailPresenter()
    }

    override fun getPageName(): String {
        return "login_page_mail_forgotpassword"
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_forget_password)
        initData()
        initViews()
        bindListeners()
    }

    private fun initData() {
        email = intent.getStringExtra("email")
    }

    private fun initViews() {
        setSupportActionBar(mToolbar)
        mToolbar.setNavigationOnClickListener { finish() }
        // OR-ing in the underline flag keeps the paint's existing flags.
        mTvResend.getPaint().setFlags(mTvResend.getPaint().getFlags() or Paint.UNDERLINE_TEXT_FLAG)
        mEdtPassword.setInputMode(InputEditText.InputMode.password())
        mEdtPassword.setHint(getString(R.string.Enter_your_new_password))
        // Confirm stays unclickable until the text listener sees non-empty input.
        mBtwConfirm.setClickable(false)
    }

    private fun bindListeners() {
        mEdtPassword.setTextChangeListener(object : InputEditText.TextChangeListener {
            override fun onTextChanged(text: String?) {
                // Only emptiness is checked here; any non-empty text clears the warning and
                // enables confirm.
                if (text.isNullOrEmpty()) {
                    mEdtPassword.setWarning(getString(R.string.user_warning_password_empty))
                    mBtwConfirm.setClickable(false)
                } else {
                    mEdtPassword.setWarning("")
                    mBtwConfirm.setClickable(true)
                }
            }

        })
        mBtwConfirm.listener = object : QuasaToButton.ClickListener {
            override fun onClick(view: View) {
                if (mEdtPassword.text.length == 0) {
                    mEdtPassword.setWarning(getString(R.string.user_warning_password_empty))
                    mBtwConfirm.setClickable(false)
                } else {
                    // This screen reacts to the outcome only through onLoginResult.
                    presenter.login(email, mEdtPassword.text)
                }
                EventLogger.getInstance().log(getPageName(), "click", "confirm", getSourceName(), null)
            }

        }
        mTvResend.setOnClickListener(object : View.OnClickListener {
            override fun onClick(view: View) {
                if (email.isNullOrEmpty()) {
                    showToast(ResourceUtils.getString(R.string.user_warning_email_empty))
                } else {
                    // email is non-null here after the isNullOrEmpty check above.
                    presenter.forgetPassword(email!!)
                }
                // Logged on every tap, even when the email is missing.
                EventLogger.getInstance().log(getPageName(), "click", "resend", getSourceName(), null)
            }

        })
    }

    /**
     * A failed result leaves the screen open and does nothing. On success, the caller receives the
     * extras "loginModel", "email" and "password".
     */
    override fun onLoginResult(isSuccess: Boolean, model: LoginResultModel, password: String) {
        if (isSuccess) {
            setResult(Activity.RESULT_OK, Intent().putExtra("loginModel", model as Parcelable).putExtra("email", email).putExtra("password", password))
            finish()
        }
    }

    override fun showLoading(isShow: Boolean) {
        if (isShow) mProgress.showProgress() else mProgress.hideProgress()
    }
}
