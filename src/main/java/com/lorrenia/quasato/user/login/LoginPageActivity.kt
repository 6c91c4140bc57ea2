/*
 * Full-screen login page that uses the normal login layout and routes to the main screen through
 * AppRouter once login completes; hasSkipButton always reports true.
 */
package com.lorrenia.quasato.user.login

import android.view.View
import com.lorrenia.framework.route.AppRouter
import com.lorrenia.framework.utils.ext.bindView
import com.lorrenia.quasato.user.R

class LoginPageActivity : BaseLoginActivity() {

    private val skipView: View by bindView(R.id.iv_skip)

    override fun initLayout() {
        setContentView(R.layout.user_view_normal_login)
    }

    fun hasSkipButton(): Boolean = true

    override fun onLoginComplete() {
        AppRouter.jumpToMain(this)
    }

    override fun getPageName(): String = "login_page"
}
