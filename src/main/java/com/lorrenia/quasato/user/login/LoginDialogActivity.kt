/*
 * Shows login as a dismissible dialog-style screen. It displays a tip from the launching intent
 * and closes on the close button or any tap on the root view. It fades on exit and posts a cancel
 * event if the user leaves while still a guest.
 */
package com.lorrenia.quasato.user.login

import android.view.View
import android.widget.TextView
import com.lorrenia.framework.utils.ResourceUtils
import com.lorrenia.framework.utils.rx.RxBus
import com.lorrenia.framework.utils.ext.bindView
import com.lorrenia.quasato.user.R
import com.lorrenia.quasato.user.UserManager
import com.lorrenia.quasato.user.model.LoginCancelEvent

class LoginDialogActivity : BaseLoginActivity() {

    private val tips: String?
        by lazy {
            // Read once, on first use. When the launcher passed no "KEY_PARAMS_TIPS" extra, the
            // default tip string is shown instead.
            intent.getStringExtra("KEY_PARAMS_TIPS")
        }
    private val tipsView: TextView by bindView(R.id.tv_welcome)
    private val closeView: View by bindView(R.id.close_view)
    private val rootView: View by bindView(R.id.root_view)

    override fun initLayout() {
        setContentView(R.layout.user_view_login_dialog)
        tipsView.text = tips ?: ResourceUtils.getString(R.string.user_login_tips_default)
        closeView.setOnClickListener { finish() }
        closeView.setOnClickListener { finish() }
        rootView.setOnClickListener { finish() }
    }

    /**
     * Does nothing here, unlike LoginPageActivity, which routes to the main screen.
     */
    override fun onLoginComplete() {
    }

    override fun finish() {
        super.finish()
        // Runs after super.finish() so the fade replaces the default exit animation.
        overridePendingTransition(R.anim.activity_fade_in, R.anim.activity_fade_out)
    }

    override fun getPageName(): String = "login_dialog"

    override fun onDestroy() {
        super.onDestroy()
        // LoginCancelEvent is posted to RxBus subscribers only when the user is still a guest at
        // destroy time.
        if (UserManager.isGuest()) {
            RxBus.getInstance().post(LoginCancelEvent())
        }
    }

    companion object {
    }
}
