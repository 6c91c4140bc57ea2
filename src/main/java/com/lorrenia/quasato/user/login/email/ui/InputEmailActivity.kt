/*
 * Email entry screen for sign-up: the user types an address and Next hands it to
 * EmailCheckPresenter. The presenter's callbacks decide the next screen: EmailLoginActivity for a
 * registered email, EmailSentActivity once a mail is sent, or closing. Next is enabled only while
 * the trimmed text is non-empty. Results from screens this one opens come back through
 * onActivityResult, where they are either acted on here or passed up with setResult before
 * finishing. Callers open it through start, which uses request code 3.
 */
package com.lorrenia.quasato.user.login.email.ui

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.text.Editable
import android.text.TextWatcher
import android.widget.EditText
import android.widget.TextView
import com.lorrenia.common.view.STProgress
import com.lorrenia.framework.fragment.mvp.BaseMvpActivity
import com.lorrenia.framework.log.EventLogger
import com.lorrenia.framework.utils.ext.bindView
import com.lorrenia.framework.utils.keyboard.KeyboardUtils
import com.lorrenia.quasato.user.R
import com.lorrenia.quasato.user.UserManager
import com.lorrenia.quasato.user.login.EmailLoginActivity
import com.lorrenia.quasato.user.login.phone.ui.ResetPasswordActivity

class InputEmailActivity : BaseMvpActivity<EmailCheckPresenter, EmailInputView>(), EmailInputView {

    private val tvCancel: TextView by bindView(R.id.tv_cancel)
    private val etEmail: EditText by bindView(R.id.et_email)
    private val btnNext: TextView by bindView(R.id.btn_next)

    private val mSTProgress: STProgress by lazy {
        STProgress(this)
    }

    override fun getPageName(): String = "login_email_page"

    override fun createPresenter(): EmailCheckPresenter = EmailCheckPresenter()

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_input_email)
        tvCancel.setOnClickListener { onBackPressed() }
        // The field is prefilled only on a fresh start; after a restore the EditText keeps its own
        // text. A missing extra sets null, which leaves the field empty.
        savedInstanceState ?: etEmail.setText(intent.getStringExtra("email"))
        // init the state of next btn
        if (etEmail.length() == 0) {
            btnNext.isEnabled = false
            btnNext.alpha = 0.6f
        }
        etEmail.addTextChangedListener(object : TextWatcher {
            override fun afterTextChanged(s: Editable?) {
                // Whitespace-only input counts as empty: "  " trims to length 0, which keeps Next
                // disabled and dimmed to 0.6 alpha.
                val count = s?.let { it.trim() }?.length ?: 0
                if (count == 0) {
                    btnNext.isEnabled = false
                    btnNext.alpha = 0.6f
                } else {
                    btnNext.isEnabled = true
                    btnNext.alpha = 1f
                }
            }

            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {

            }

            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {

            }
        })
        btnNext.setOnClickListener {
            EventLogger.get().logEvent("next", null)
            // The raw, untrimmed text is sent.
            presenter.checkEmailStatus(etEmail.text.toString())
        }
        // For an already logged-in user, this screen is closed right after setup.
        if (UserManager.isLoggedIn()) {
            finish()
        }
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        when (requestCode) {
            5 -> {
                // The email falls back to an empty string when the result carries none.
                if (resultCode == Activity.RESULT_OK) {
                    val email = data?.getStringExtra("email") ?: ""
                    ResetPasswordActivity.startWithEmail(this, email, 1)
                }
            }
            3 -> {
                // 205002 refills the field with the returned email. 0 (RESULT_CANCELED) keeps the
                // screen open. Any other result is passed up and closes the screen.
                when (resultCode) {
                    205002 -> {
                        val email = data?.getStringExtra("email")
                        etEmail.setText(email)
                    }
                    0 -> {
                    }
                    else -> {
                        setResult(resultCode, data)
                        finish()
                    }
                }
            }
            1 -> when {
                // Any result except a cancel is passed up unchanged and closes this screen.
                resultCode != Activity.RESULT_CANCELED -> {
                    setResult(resultCode, data)
                    finish()
                }
            }
        }
    }

    override fun showLoading() {
        KeyboardUtils.showKeyboard(etEmail)
        mSTProgress.show(false, false)
    }

    override fun hideLoading() {
        mSTProgress.dismiss()
    }

    /**
     * Called for an already registered email; it sends the user to log in with that email.
     */
    override fun showEmailError(email: String) {
        EmailLoginActivity.launch(this, email)
    }

    override fun showPasswordError(email: String) {
        EmailSentActivity.start(this, email)
    }

    override fun onNextStep() {
        finish()
    }

    companion object {
        /**
         * A null email puts a null extra, so the field starts empty.
         */
        fun start(activity: Activity, email: String? = null) {
            activity.startActivityForResult(
                Intent(activity, InputEmailActivity::class.java)
                    .putExtra("email", email),
                3
            )
        }
    }
}
