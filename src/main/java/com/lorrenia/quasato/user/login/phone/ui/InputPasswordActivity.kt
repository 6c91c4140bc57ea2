/*
 * Shows the phone number given in "phone", requires a typed password and sends a "phone_password"
 * login through UserApi. On success it returns the result to its caller and closes. On an error it
 * only shows a toast and stays open, so the user can try again. The progress dialog is shown
 * before the request and dismissed in onFinish. start() builds the intent for either a fragment or
 * an activity, so the result comes back to whichever one opened the page.
 */
package com.lorrenia.quasato.user.login.phone.ui

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.os.Parcelable
import android.widget.EditText
import android.widget.TextView
import androidx.fragment.app.Fragment
import com.lorrenia.common.view.STProgress
import com.lorrenia.framework.fragment.BaseActivity
import com.lorrenia.framework.network.kit.ApiSubscriber
import com.lorrenia.framework.utils.ResourceUtils
import com.lorrenia.framework.utils.ext.bindView
import com.lorrenia.framework.utils.showToast
import com.lorrenia.quasato.user.R
import com.lorrenia.quasato.user.UserApi
import com.lorrenia.quasato.user.model.LoginModel
import com.lorrenia.quasato.user.model.LoginResultModel

/**
 * Sign-in of a registered phone number whose account has a password (PhoneNumberChecker opens it):
 * the number and the typed password ("phone_password"). A finished sign-in returns RESULT_OK with
 * the LoginResultModel under "loginModel", as the phone page does.
 */
class InputPasswordActivity : BaseActivity() {

    private val mProgress by lazy { STProgress(this) }
    private val tvPhone: TextView by bindView(R.id.tv_phone)
    private val etPassword: EditText by bindView(R.id.et_password)
    private val btnLogin: TextView by bindView(R.id.btn_login)
    /**
     * A missing extra gives an empty string, so the page shows no number and the login sends an
     * empty phone.
     */
    private val phone by lazy { intent.getStringExtra("phone") ?: "" }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.user_activity_input_password)
        tvPhone.text = phone
        btnLogin.setOnClickListener { login() }
    }

    private fun login() {
        val password = etPassword.text.toString()
        // Only an empty password is stopped here; any other check is the server's.
        if (password.isEmpty()) {
            etPassword.error = getString(R.string.user_warning_password_empty)
            return
        }
        mProgress.show()
        val callback = object : ApiSubscriber<LoginResultModel>() {
            override fun onData(model: LoginResultModel) {
                // The cast throws ClassCastException unless LoginResultModel implements
                // Parcelable; the caller reads RESULT_OK and "loginModel" in its onActivityResult.
                setResult(Activity.RESULT_OK, Intent().putExtra("loginModel", model as Parcelable))
                finish()
            }

            // The page stays open for another try; an empty or null message falls back to the
            // generic error text.
            override fun showError(code: Int, message: String?) {
                showToast(if (message.isNullOrEmpty()) ResourceUtils.getString(R.string.tip_unknown_error) else message)
            }

            override fun onNetworkError() {
                showToast(ResourceUtils.getString(R.string.network_error))
            }

            override fun onFinish() {
                mProgress.dismiss()
            }
        }
        // The user types only the password; the number comes from the intent.
        UserApi.login(LoginModel("phone_password", null, password, phone, null)).subscribe(callback)
        addDisposable(callback.disposable)
    }

    companion object {
        /** Opens the page for a result from page, an activity or a fragment. */
        fun start(page: Any, facebook: Boolean?, phone: String, requestCode: Int) {
            // Any other page type starts nothing; a Fragment gets the result in its own
            // onActivityResult rather than its activity's.
            when (page) {
                is Fragment -> page.startActivityForResult(intent(page.requireContext(), facebook, phone), requestCode)
                is Activity -> page.startActivityForResult(intent(page, facebook, phone), requestCode)
            }
        }

        /**
         * A null facebook flag is stored as false, so the extra is always a plain boolean.
         */
        private fun intent(context: android.content.Context, facebook: Boolean?, phone: String) =
            Intent(context, InputPasswordActivity::class.java).putExtra("phone", phone).putExtra("facebook", facebook == true)
    }
}
