package com.lorrenia.quasato.user.login.phone.ui

import android.content.Intent
import android.os.Bundle
import android.os.Parcelable
import android.view.View
import android.widget.EditText
import android.widget.TextView
import com.lorrenia.common.view.STProgress
import com.lorrenia.framework.fragment.mvp.BaseMvpActivity
import com.lorrenia.framework.utils.ext.bindView
import com.lorrenia.quasato.user.R
import com.lorrenia.quasato.user.login.phone.presenter.PhoneLoginPresenter
import com.lorrenia.quasato.user.login.phone.presenter2.PhoneLoginPresenter as BasePhoneLoginPresenter
import com.lorrenia.quasato.user.login.phone.presenter2.PhoneLoginView
import com.lorrenia.quasato.user.model.LoginModel
import com.lorrenia.quasato.user.model.LoginResultModel

/**
 * Phone login: the user enters a phone number (with its country code), receives a code by SMS and
 * enters it. A finished login returns RESULT_OK with the LoginResultModel under "loginModel".
 */
class InputPhoneActivity : BaseMvpActivity<BasePhoneLoginPresenter, PhoneLoginView>(),
        PhoneLoginView {

    private val mProgress by lazy { STProgress(this) }
    private val etCountryCode: EditText by bindView(R.id.et_country_code)
    private val etPhone: EditText by bindView(R.id.et_phone)
    private val etCode: EditText by bindView(R.id.et_code)
    private val btnNext: TextView by bindView(R.id.btn_next)

    private var codeRequested = false

    override fun createPresenter(): BasePhoneLoginPresenter = PhoneLoginPresenter()

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.user_activity_input_phone)
        etCode.visibility = View.GONE
        btnNext.setOnClickListener { onNext() }
    }

    /** The number as the server takes it: "+", the country code, the number, digits only. */
    private fun phoneNumber(): String =
        "+" + (etCountryCode.text.toString() + etPhone.text.toString()).filter { it.isDigit() }

    private fun onNext() {
        val phone = phoneNumber()
        if (phone.length < 6) {
            etPhone.error = getString(R.string.user_warning_phone_invalid)
            return
        }
        if (!codeRequested) {
            presenter.requestCode(phone)
        } else {
            val code = etCode.text.toString().trim()
            if (code.isEmpty()) {
                etCode.error = getString(R.string.user_warning_code_empty)
                return
            }
            presenter.loginWithPhone(LoginModel("phone", null, null, phone, code))
        }
    }

    override fun onCodeRequired() {
        codeRequested = true
        etCode.visibility = View.VISIBLE
        etCode.requestFocus()
    }

    override fun onLoginSuccess(result: LoginResultModel) {
        val data = Intent()
        data.putExtra("loginModel", result as Parcelable)
        setResult(RESULT_OK, data)
        finish()
    }

    override fun showLoading() {
        mProgress.show()
    }

    override fun hideLoading() {
        mProgress.hide()
    }
}
