/*
 * Lets the user type a new password twice and submits it through the presenter, in one of three
 * flows chosen from the extras of the launching intent. Each companion launcher puts one extra (a
 * LoginRespResult, an email or a reset flag) and starts the screen for a result. On tapping done
 * the fields are validated, then sendBindCode, bindWithResult or verifyBindCode is called. The
 * presenter answers through the PhoneBindView callbacks, which set a result code and extras for
 * the caller and finish. Both fields share one show/hide toggle, and each has its own clear icon
 * and an underline that thickens on focus.
 */
package com.lorrenia.quasato.user.login.phone.ui

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.os.Handler
import android.text.Editable
import android.text.TextWatcher
import android.text.method.HideReturnsTransformationMethod
import android.text.method.PasswordTransformationMethod
import android.view.View
import android.widget.EditText
import android.widget.ImageView
import android.widget.TextView
import androidx.appcompat.widget.Toolbar
import com.lorrenia.common.view.STProgress
import com.lorrenia.framework.fragment.mvp.BaseMvpActivity
import com.lorrenia.framework.log.EventLogger
import com.lorrenia.framework.utils.ResourceUtils
import com.lorrenia.framework.utils.ext.ActivityUtils
import com.lorrenia.framework.utils.ext.bindView
import com.lorrenia.framework.utils.ext.setBackgroundColorID
import com.lorrenia.framework.utils.keyboard.KeyboardUtils
import com.lorrenia.framework.utils.showToast
import com.lorrenia.quasato.user.R
import com.lorrenia.quasato.user.login.phone.RequestThrottle
import com.lorrenia.quasato.user.login.phone.presenter.PasswordLoginPresenter
import com.lorrenia.quasato.user.login.phone.presenter2.PhoneBindPresenter
import com.lorrenia.quasato.user.login.phone.presenter2.PhoneBindView
import com.lorrenia.quasato.user.model.LoginRespResult
import com.lorrenia.quasato.user.model.LoginResultModel

class ResetPasswordActivity : BaseMvpActivity<PhoneBindPresenter, PhoneBindView>(), PhoneBindView {

    /**
     * Created on first use, which is the first showLoading or hideLoading call.
     */
    private val mSTProgress by lazy {
        STProgress(this)
    }
    private val etPassword1: EditText by bindView(R.id.et_password1)
    private val etPassword2: EditText by bindView(R.id.et_password2)
    private val ivClearPassword1: ImageView by bindView(R.id.iv_clear_password1)
    private val ivClearPassword2: ImageView by bindView(R.id.iv_clear_password2)
    private val linePassword1: View by bindView(R.id.line_password1)
    private val linePassword2: View by bindView(R.id.line_password2)
    private val btnDone: TextView by bindView(R.id.btn_done)
    private val mToolbar: Toolbar by bindView(R.id.toolbar)
    private val tvShowPassword: TextView by bindView(R.id.tv_show_password)

    /**
     * The screen reaches the presenter only through the PhoneBindPresenter type; the concrete
     * class is PasswordLoginPresenter.
     */
    override fun createPresenter(): PhoneBindPresenter {
        return PasswordLoginPresenter()
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_set_password)


        mToolbar.setNavigationOnClickListener { onBackPressed() }
        mToolbar.title = getString(R.string.user_set_password)
        ivClearPassword1.setOnClickListener {
            etPassword1.setText("")
        }
        // Shows the clear icon only while field 1 has text; for a null Editable, s?.length == 0 is
        // false, so the icon is made visible.
        etPassword1.addTextChangedListener(object : TextWatcher {
            override fun afterTextChanged(s: Editable?) {
                if (s?.length == 0) {
                    ivClearPassword1.visibility = View.GONE
                } else {
                    ivClearPassword1.visibility = View.VISIBLE
                }
            }

            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {

            }

            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {

            }

        })
        etPassword2.addTextChangedListener(object : TextWatcher {
            override fun afterTextChanged(s: Editable?) {
                if (s?.length == 0) {
                    ivClearPassword2.visibility = View.GONE
                } else {
                    ivClearPassword2.visibility = View.VISIBLE
                }
            }

            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {

            }

            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {

            }

        })
        // Focused: base-color underline 2dp tall; unfocused: input_line_not_select color at 1dp.
        etPassword1.onFocusChangeListener = View.OnFocusChangeListener { _, hasFocus ->
            if (hasFocus) {
                linePassword1.setBackgroundColorID(R.color.common_voicex_base_color)
                linePassword1.layoutParams.height = ResourceUtils.dpToPx(2)
            } else {
                linePassword1.setBackgroundColorID(R.color.input_line_not_select)
                linePassword1.layoutParams.height = ResourceUtils.dpToPx(1)
            }
        }

        // Starts the toggle in its "show" state to match the masked transformation both fields get
        // just below.
        tvShowPassword.setCompoundDrawablesRelativeWithIntrinsicBounds(R.drawable.ic_show_password, 0, 0, 0)
        tvShowPassword.setText(R.string.user_show_password)

        etPassword1.transformationMethod = PasswordTransformationMethod.getInstance()
        etPassword2.transformationMethod = PasswordTransformationMethod.getInstance()

        // Reads field 2's transformation as the shared state; both fields are always switched
        // together, so either one reflects it.
        tvShowPassword.setOnClickListener {
            val selectionStart1 = etPassword1.selectionStart
            val selectionStart2 = etPassword2.selectionStart
            if (etPassword2.transformationMethod is HideReturnsTransformationMethod) {
                //隐藏密码
                etPassword1.transformationMethod = PasswordTransformationMethod.getInstance()
                etPassword2.transformationMethod = PasswordTransformationMethod.getInstance()
                tvShowPassword.setCompoundDrawablesRelativeWithIntrinsicBounds(R.drawable.ic_show_password, 0, 0, 0)
                tvShowPassword.setText(R.string.user_show_password)
            } else {
                //显示密码
                etPassword1.transformationMethod = HideReturnsTransformationMethod.getInstance()
                etPassword2.transformationMethod = HideReturnsTransformationMethod.getInstance()
                tvShowPassword.setCompoundDrawablesRelativeWithIntrinsicBounds(R.drawable.ic_hide_password, 0, 0, 0)
                tvShowPassword.setText(R.string.user_hide_password)
            }
            // Reapplies the caret offsets captured before the transformation swap, so each cursor
            // stays where the user left it.
            etPassword1.setSelection(selectionStart1)
            etPassword2.setSelection(selectionStart2)

        }

        ivClearPassword2.setOnClickListener {
            etPassword2.setText("")
        }
        etPassword2.onFocusChangeListener = View.OnFocusChangeListener { _, hasFocus ->
            if (hasFocus) {
                linePassword2.setBackgroundColorID(R.color.common_voicex_base_color)
                linePassword2.layoutParams.height = ResourceUtils.dpToPx(2)
            } else {
                linePassword2.setBackgroundColorID(R.color.input_line_not_select)
                linePassword2.layoutParams.height = ResourceUtils.dpToPx(1)
            }
        }
        // Sets the underlines by hand (field 1 focused, field 2 unfocused) instead of relying on
        // the focus listener for the first frame.
        etPassword1.requestFocus()
        linePassword1.setBackgroundColorID(R.color.common_voicex_base_color)
        linePassword1.layoutParams.height = ResourceUtils.dpToPx(2)
        linePassword2.setBackgroundColorID(R.color.input_line_not_select)
        linePassword2.layoutParams.height = ResourceUtils.dpToPx(1)
        // The tap is logged before any check, so throttled or rejected taps are logged too.
        btnDone.setOnClickListener {
            EventLogger.getInstance().click(getPageName(), "done", "", null)
            // A true return from throttle drops this tap without any feedback.
            if (RequestThrottle.throttle()) {
                return@setOnClickListener
            }
            // Checks run in order: empty, shorter than 6, mismatch; only field 1's length is
            // tested and field 2 must equal it exactly. E.g. "abc12" stops at too short; "abc123"
            // with "abc124" stops at mismatch.
            if (etPassword1.length() == 0) {
                showToast(getString(R.string.user_password_empty))
                return@setOnClickListener
            }
            if (etPassword1.length() < 6) {
                showToast(getString(R.string.user_password_too_short))
                return@setOnClickListener
            }
            if (etPassword1.text.toString() != etPassword2.text.toString()) {
                showToast(getString(R.string.user_password_not_same))
                return@setOnClickListener
            }
            val password = etPassword1.text.toString()
            // Branch priority: the reset flag wins, then a LoginRespResult, then the email path.
            // Each launcher sets only one of these extras, so for them exactly one branch applies;
            // getStringExtra gives a null email when the screen was started without one.
            val result: LoginRespResult? = intent.getParcelableExtra("LoginRespResult")
            if (intent != null && intent.getBooleanExtra("reset_password", false)) {
                presenter.sendBindCode(password)
            } else if (result != null) {
                presenter.bindWithResult(result, password)
            } else {
                val email = intent.getStringExtra("email")
                presenter.verifyBindCode(email, password)
            }
        }
    }

    override fun onResume() {
        super.onResume()
        // Waits 100 ms, then checks the activity is still active, because it may have been
        // finished or destroyed during the delay.
        Handler().postDelayed({
            if (!ActivityUtils.isActivityActive(this@ResetPasswordActivity)) return@postDelayed
            KeyboardUtils.showKeyboard(etPassword1)
        }, 100L)
    }

    override fun onPause() {
        super.onPause()
        KeyboardUtils.showKeyboard(etPassword1)
    }

    /**
     * RESULT_OK with loginModel and key_is_set_password=true; onVerifyRequired also returns
     * RESULT_OK, so callers tell the two apart by these extras.
     */
    override fun onBindSuccess(result: LoginResultModel) {
        setResult(Activity.RESULT_OK, Intent().putExtra("loginModel", result).putExtra("key_is_set_password", true))
        finish()
    }

    override fun onRegisterSuccess(result: LoginResultModel, email: String, password: String) {
        val data = Intent()
        data.putExtra("loginModel", result)
        data.putExtra("email", email)
        data.putExtra("password", password)
        // Uses the literal result code 3, so the caller must match on 3 to read the login model,
        // email and password.
        setResult(3, data)
        finish()
    }

    override fun onVerifyRequired() {
        // Returns RESULT_OK with no data intent.
        showToast(ResourceUtils.getString(R.string.set_password_success))
        setResult(Activity.RESULT_OK)
        finish()
    }

    override fun showLoading() {
        KeyboardUtils.showKeyboard(etPassword1)
        mSTProgress.show()
    }

    override fun hideLoading() {
        mSTProgress.dismiss()
    }

    /**
     * Page name passed as the first argument of the done-click event.
     */
    override fun getPageName(): String {
        return "set_password"
    }

    companion object Launcher {

        /**
         * @param activity 当前的activity，用于启动setpassword
         * @param model    登录结果
         */
        fun start(activity: Activity, model: LoginRespResult, requestCode: Int) {
            // Starts for a result with only the LoginRespResult extra, which leads to
            // bindWithResult on done.
            val intent = Intent(activity, ResetPasswordActivity::class.java)
            intent.putExtra("LoginRespResult", model)
            activity.startActivityForResult(intent, requestCode)
        }

        /**
         * @param activity 当前的activity，用于启动setpassword
         * @param email    邮箱地址
         */
        fun startWithEmail(activity: Activity, email: String, requestCode: Int) {
            // Only the email extra is set, which leads to verifyBindCode with this email on done.
            val intent = Intent(activity, ResetPasswordActivity::class.java)
            intent.putExtra("email", email)
            activity.startActivityForResult(intent, requestCode)
        }

        /**
         * @param activity 当前activity
         */
        fun startForReset(activity: Activity, requestCode: Int) {
            // Only the reset flag is set, which leads to sendBindCode on done.
            val intent = Intent(activity, ResetPasswordActivity::class.java)
            intent.putExtra("reset_password", true)
            activity.startActivityForResult(intent, requestCode)
        }
    }

}
