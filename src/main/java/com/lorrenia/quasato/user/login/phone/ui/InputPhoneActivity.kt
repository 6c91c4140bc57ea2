package com.lorrenia.quasato.user.login.phone.ui

import android.content.Intent
import android.os.Bundle
import android.os.Parcelable
import android.view.View
import android.widget.EditText
import android.widget.TextView
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.lorrenia.common.view.LoadingDialog
import com.lorrenia.framework.fragment.mvp.BaseMvpActivity
import com.lorrenia.framework.utils.ext.bindView
import com.lorrenia.quasato.user.R
import com.lorrenia.quasato.user.login.AuthShadowActivity
import com.lorrenia.quasato.user.login.phone.PhoneNumberChecker
import com.lorrenia.quasato.user.login.phone.country.CountryAdapter
import com.lorrenia.quasato.user.login.phone.model.PhoneNumberCountryModel
import com.lorrenia.quasato.user.login.phone.presenter.PhoneLoginPresenter
import com.lorrenia.quasato.user.login.phone.presenter.PhoneVerifyCodePresenter
import com.lorrenia.quasato.user.login.phone.presenter2.PhoneCodeView
import com.lorrenia.quasato.user.login.phone.presenter2.PhoneLoginPresenter as BasePhoneLoginPresenter
import com.lorrenia.quasato.user.login.phone.presenter2.PhoneLoginView
import com.lorrenia.quasato.user.model.LoginModel
import com.lorrenia.quasato.user.model.LoginResultModel
import com.quavarex.lego.LegoAdapter

/**
 * Phone login: the user picks the country (its dialing code) and enters the number; the server
 * says what the number is (PhoneNumberChecker): a number whose account has a password goes to
 * password sign-in (InputPasswordActivity), else a code is sent by SMS and the user enters it (a number
 * without an account is registered with it, and the page ends with AuthShadowActivity's OTP_SENT). A
 * finished login returns RESULT_OK with the LoginResultModel under "loginModel".
 */
class InputPhoneActivity : BaseMvpActivity<BasePhoneLoginPresenter, PhoneLoginView>(),
        PhoneLoginView, PhoneCodeView {

    private val mProgress by lazy { LoadingDialog(this) }
    private val tvCountryCode: TextView by bindView(R.id.tv_country_code)
    private val rvCountry: RecyclerView by bindView(R.id.rv_country)
    private val etPhone: EditText by bindView(R.id.et_phone)
    private val etCode: EditText by bindView(R.id.et_code)
    private val btnNext: TextView by bindView(R.id.btn_next)

    private val codePresenter = PhoneVerifyCodePresenter()
    private val countries by lazy { PhoneNumberCountryModel.all() }
    private lateinit var country: PhoneNumberCountryModel
    private var codeRequested = false

    override fun createPresenter(): BasePhoneLoginPresenter = PhoneLoginPresenter()

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.user_activity_input_phone)
        codePresenter.attachView(this)
        showCountry(PhoneNumberCountryModel.ofDevice(countries))
        val adapter = LegoAdapter()
        adapter.register(CountryAdapter(object : CountryAdapter.CountryListener {
            override fun onCountrySelected(model: PhoneNumberCountryModel) {
                showCountry(model)
                rvCountry.visibility = View.GONE
            }
        }))
        adapter.b(countries)
        rvCountry.layoutManager = LinearLayoutManager(this)
        rvCountry.adapter = adapter
        rvCountry.visibility = View.GONE
        tvCountryCode.setOnClickListener {
            rvCountry.visibility = if (rvCountry.visibility == View.VISIBLE) View.GONE else View.VISIBLE
        }
        etCode.visibility = View.GONE
        btnNext.setOnClickListener { onNext() }
    }

    private fun showCountry(model: PhoneNumberCountryModel) {
        country = model
        tvCountryCode.text = "${model.countryCodeEmoji} +${model.code}"
    }

    /** The number as the server takes it: "+", the country's dialing code, the number's digits. */
    private fun phoneNumber(): String = "+" + country.code + etPhone.text.toString().filter { it.isDigit() }

    private fun onNext() {
        if (etPhone.text.toString().none { it.isDigit() }) {
            etPhone.error = getString(R.string.user_warning_phone_invalid)
            return
        }
        val phone = phoneNumber()
        if (!codeRequested) {
            PhoneNumberChecker.checkPhoneStatus(mProgress, phone, this, this, Runnable { codePresenter.sendCode(phone) })
        } else {
            val code = etCode.text.toString().trim()
            if (code.isEmpty()) {
                etCode.error = getString(R.string.user_warning_code_empty)
                return
            }
            presenter.loginWithPhone(LoginModel("phone", null, null, phone, code))
        }
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // password sign-in (PhoneNumberChecker's request code) ends the phone login with its result
        if (requestCode == 110 && resultCode == RESULT_OK) {
            setResult(RESULT_OK, data)
            finish()
        }
    }

    override fun onCodeSent() = onCodeRequired()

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

    /** A new account: the login page takes it as a registration (AuthShadowActivity's OTP_SENT). */
    override fun onRegisterSuccess(result: LoginResultModel) {
        val data = Intent()
        data.putExtra("loginModel", result as Parcelable)
        setResult(AuthShadowActivity.ResultCode.OTP_SENT, data)
        finish()
    }

    override fun showLoading() {
        mProgress.show()
    }

    override fun hideLoading() {
        mProgress.dismiss()
    }

    override fun onDestroy() {
        codePresenter.detachView(false)
        super.onDestroy()
    }
}
