/*
 * Screen shown after a verification email is sent. On create it starts the presenter polling for
 * the address in the "email" extra and shows the verifying layout. The user can resend the mail or
 * go back to change the address through a dialog, or open an email app. When the presenter calls
 * onEmailVerified, it swaps to the verified layout and plays a Lottie animation once. It then
 * finishes with RESULT_OK 500 ms after the animation ends. Launcher.start opens it for a result
 * with request code 5.
 */
package com.lorrenia.quasato.user.login.email.ui

import android.animation.Animator
import android.app.Activity
import android.app.AlertDialog
import android.content.ActivityNotFoundException
import android.content.Intent
import android.os.Bundle
import android.view.View
import android.widget.TextView
import androidx.appcompat.widget.Toolbar
import com.airbnb.lottie.LottieAnimationView
import com.lorrenia.common.view.STProgress
import com.lorrenia.framework.fragment.mvp.BaseMvpActivity
import com.lorrenia.framework.log.EventLogger
import com.lorrenia.framework.utils.ResourceUtils
import com.lorrenia.framework.utils.ThreadUtils
import com.lorrenia.framework.utils.ext.ActivityUtils
import com.lorrenia.framework.utils.ext.bindView
import com.lorrenia.quasato.user.R

class EmailSentActivity : BaseMvpActivity<EmailVerifyPresenter, EmailVerifyView>(), EmailVerifyView {
    /**
     * The presenter's callback for a verified email. playVerifyAnimation returns early if the
     * animation is already running.
     */
    override fun onEmailVerified() {
        llVerified.visibility = View.VISIBLE
        llVerifying.visibility = View.GONE
        playVerifyAnimation()
    }

    private val tvResentEmail: TextView by bindView(R.id.tv_resent_email)
    private val tvOpenEmail: TextView by bindView(R.id.tv_open_email)

    private val llVerified: View by bindView(R.id.ll_verified)
    private val llVerifying: View by bindView(R.id.ll_verifying)
    private val ivVerifyOk: LottieAnimationView by bindView(R.id.iv_verify_ok)
    private val mToolbar: Toolbar by bindView(R.id.toolbar)

    /**
     * Created lazily, so the STProgress dialog is built on first access.
     */
    private val mSTProgress: STProgress by lazy {
        STProgress(this)
    }

    override fun hideLoading() {
        mSTProgress.dismiss()
    }

    override fun createPresenter(): EmailVerifyPresenter {
        return EmailVerifyPresenter()
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_email_sent)
        mToolbar.setNavigationOnClickListener {
            onBackPressed()
        }
        mToolbar.title = getString(R.string.user_verify_email)

        // If the "email" extra is missing, an empty string is passed to the presenter.
        presenter.pollVerified(intent.getStringExtra("email") ?: "")

        // The screen starts in the verifying state until onEmailVerified swaps the two layouts.
        llVerified.visibility = View.GONE
        llVerifying.visibility = View.VISIBLE

        tvResentEmail.setOnClickListener {

            EventLogger.getInstance().logEvent("resend", null)
            // Resend passes the raw extra, which may be null, to resendVerifyEmail. The neutral
            // button finishes the screen so the user can go back and change the address.
            AlertDialog.Builder(this@EmailSentActivity)
                .setMessage(ResourceUtils.getFormattedString(R.string.user_resent_dialog_message, intent.getStringExtra("email") ?: ""))
                .setNegativeButton(R.string.Resend) { dialog, _ ->
                    presenter.resendVerifyEmail(intent.getStringExtra("email"))
                }
                .setNeutralButton(getString(R.string.user_modify_email)) { dialog, _ ->
                    dialog.dismiss()
                    // finish() is called without setResult, so the caller receives the default
                    // RESULT_CANCELED.
                    finish()
                }
                .create()
                .show()

        }

        tvOpenEmail.setOnClickListener {

            EventLogger.getInstance().logEvent("check_in", null)

            // ACTION_MAIN with CATEGORY_APP_EMAIL opens the main screen of an email app. NEW_TASK
            // starts it in its own task, and NO_HISTORY keeps it off the back stack.
            val emailIntent = Intent(Intent.ACTION_MAIN)
            emailIntent.addCategory(Intent.CATEGORY_APP_EMAIL)
            emailIntent.addFlags(Intent.FLAG_ACTIVITY_NO_HISTORY
                or Intent.FLAG_ACTIVITY_NEW_TASK)
            // If no email app is installed, the ActivityNotFoundException is swallowed and the tap
            // does nothing.
            try {
                startActivity(emailIntent)
            } catch (ignored: ActivityNotFoundException) {
            }
        }
    }

    private fun playVerifyAnimation() {
        if (ivVerifyOk.isAnimating()) {
            return
        }

        // A repeat count of 0 makes the animation play once, so onAnimationEnd fires and can close
        // the screen.
        ivVerifyOk.repeatCount = 0
        ivVerifyOk.addAnimatorListener(object : Animator.AnimatorListener {
            override fun onAnimationRepeat(animation: Animator?) {

            }

            override fun onAnimationEnd(animation: Animator?) {
                ivVerifyOk.cancelAnimation()
                // The close waits 500 ms after the animation ends. The active check skips
                // setResult and finish if the user has already left the screen.
                ThreadUtils.getMainHandler().postDelayed({
                    if (!ActivityUtils.isActivityActive(this@EmailSentActivity)) {
                        return@postDelayed
                    }
                    // The launching intent, with its "email" extra, is returned as the result
                    // data.
                    setResult(Activity.RESULT_OK, intent)
                    finish()
                }, 500)
            }

            override fun onAnimationCancel(animation: Animator?) {

            }

            override fun onAnimationStart(animation: Animator?) {

            }
        })
        ivVerifyOk.playAnimation()
    }

    override fun getCurrentPageName(): String {
        return "login_email_check_page"
    }

    companion object Launcher {
        fun start(activity: Activity, email: String) {
            // The caller must match request code 5 in its result handling to receive the RESULT_OK
            // from a verified email.
            activity.startActivityForResult(
                Intent(activity, EmailSentActivity::class.java)
                    .putExtra("email", email)
                , 5
            )
        }
    }

}
