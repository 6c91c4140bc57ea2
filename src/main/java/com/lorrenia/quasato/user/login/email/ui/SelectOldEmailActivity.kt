/*
 * Quick login screen listing email accounts saved in EmailUserStore, newest first, in two fixed
 * slots. Tapping an account logs in through EmailLoginPresenter with its stored password, or opens
 * EmailLoginActivity when the saved entry is expired. A successful login returns the login model,
 * email and password to the caller as RESULT_OK. With no saved accounts it goes straight to
 * InputEmailActivity, and a cancelled child result while the store is still empty closes this
 * screen too. Callers open it through start with request code 6.
 */
package com.lorrenia.quasato.user.login.email.ui

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.view.View
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import com.lorrenia.common.view.STProgress
import com.lorrenia.common.view.avatar.AvatarTransformation
import com.lorrenia.framework.fragment.mvp.BaseMvpActivity
import com.lorrenia.framework.log.EventLogger
import com.lorrenia.framework.utils.ext.bindView
import com.lorrenia.framework.utils.showToast
import com.lorrenia.glidesdk.ImageLoader2
import com.lorrenia.quasato.user.R
import com.lorrenia.quasato.user.login.EmailLoginActivity
import com.lorrenia.quasato.user.login.email.EmailUserStore
import com.lorrenia.quasato.user.login.email.EmailOlderUser
import com.lorrenia.quasato.user.model.LoginResultModel

/**
 * 应用内历史登录的email 用户列表
 */
class SelectOldEmailActivity : BaseMvpActivity<EmailLoginPresenter, EmailLoginView>(), EmailLoginView {

    private val tvCancel: TextView by bindView(R.id.tv_cancel)
    private val llUser1: LinearLayout by bindView(R.id.ll_user1)
    private val ivAvatar1: ImageView by bindView(R.id.iv_avatar1)
    private val tvUsername1: TextView by bindView(R.id.tv_username1)
    private val llUser2: LinearLayout by bindView(R.id.ll_user2)
    private val ivAvatar2: ImageView by bindView(R.id.iv_avatar2)
    private val tvUsername2: TextView by bindView(R.id.tv_username2)
    private val btnLoginWithOther: TextView by bindView(R.id.btn_login_with_other)
    private val tvSingUp: TextView by bindView(R.id.tv_sing_up)

    private val mSTProgress: STProgress by lazy {
        STProgress(this)
    }

    override fun getPageName(): String = "login_email_fast"

    override fun createPresenter(): EmailLoginPresenter = EmailLoginPresenter()

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        val userStack = EmailUserStore.getSavedUsers()
        // Setup below still runs after InputEmailActivity is launched, so this screen sits beneath
        // it with no slots bound.
        if (userStack.isEmpty()) {
            InputEmailActivity.start(this)
        }
        setContentView(R.layout.activity_select_old_email)
        tvCancel.setOnClickListener { onBackPressed() }
        // Index 0 takes slot 1 and every later index takes slot 2, each one overwriting the last.
        // For example, saved [A, B, C] reverses to [C, B, A], so slot 1 shows C and slot 2 ends on
        // A.
        userStack.reversed().forEachIndexed { index, user ->
            if (index == 0) {
                bindAccount(user, llUser1, ivAvatar1, tvUsername1)
            } else {
                bindAccount(user, llUser2, ivAvatar2, tvUsername2)
            }
        }
        btnLoginWithOther.setOnClickListener {
            EventLogger.get().logEvent("login", null)
            // Passes an empty email to EmailLoginActivity.
            EmailLoginActivity.launch(this, "")
        }
        tvSingUp.setOnClickListener {
            EventLogger.get().logEvent("signup", null)
            InputEmailActivity.start(this)
        }
    }

    private fun bindAccount(
        user: EmailOlderUser,
        layout: LinearLayout,
        avatar: ImageView,
        username: TextView
    ) {
        // Only slots that receive an account are made visible here.
        layout.visibility = View.VISIBLE
        ImageLoader2.with(this)
            .load(user.userAvatar)
            .transform(AvatarTransformation(0, 0f))
            .into(avatar)
        username.text = user.userEmail
        layout.setOnClickListener {
            EventLogger.get().logEvent("useravatar", null)
            // An expired entry needs the password typed again, so the saved password is not used.
            if (user.isExpired) {
                showToast(getString(R.string.user_password_need_input))
                EmailLoginActivity.launch(this, user.userEmail)
            } else {
                // The stored password is used without asking the user.
                presenter.login(user.userEmail, user.userPassword)
            }
        }
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // This check runs before the request codes are examined. A cancel while no accounts are
        // saved passes the cancel up and closes the screen, since there is nothing to choose; one
        // case is when the InputEmailActivity opened from onCreate is cancelled.
        if (resultCode == Activity.RESULT_CANCELED && EmailUserStore.getSavedUsers().size == 0) {
            setResult(resultCode, data)
            finish()
            return
        }
        when (requestCode) {
            2 -> {
                // Only a non-cancel result is passed up and closes this screen; a cancel leaves
                // the list open.
                when (resultCode) {
                    Activity.RESULT_CANCELED -> {
                    }
                    else -> {
                        setResult(resultCode, data)
                        finish()
                    }
                }
            }
            3 -> {
                // 205002 reopens InputEmailActivity with the returned email. A cancel keeps the
                // list open. Any other result is passed up and closes the list.
                when (resultCode) {
                    205002 -> {
                        val email = data?.getStringExtra("email")
                        InputEmailActivity.start(this, email)
                    }
                    Activity.RESULT_CANCELED -> {
                    }
                    else -> {
                        setResult(resultCode, data)
                        finish()
                    }
                }
            }
        }
    }

    override fun showLoading() {
        mSTProgress.show(false, false)
    }

    override fun hideLoading() {
        mSTProgress.dismiss()
    }

    /**
     * Passes the login model together with the credentials used, so the caller receives both.
     */
    override fun onLoginSuccess(model: LoginResultModel, email: String, password: String) {
        setResult(Activity.RESULT_OK, Intent().apply {
            putExtra("loginModel", model)
            putExtra("email", email)
            putExtra("password", password)
        })
        finish()
    }

    override fun onEmailUnregistered(email: String) {
        showToast(getString(R.string.user_password_changed_tip))
        EmailLoginActivity.launch(this, email)
    }

    companion object {

        fun start(activity: Activity) {
            activity.startActivityForResult(
                Intent(activity, SelectOldEmailActivity::class.java),
                6
            )
        }
    }
}
