package com.lorrenia.quasato.user.login

import android.content.Context
import com.lorrenia.quasato.user.tourist.LoginStatusHelper
import io.reactivex.Observable

/**
 * Makes sure that a real account is in use before an action: a tourist is shown the login dialog.
 * Emits whether the user is logged in afterwards.
 */
class LoginChecker(private val context: Context) {

    /** [source] names what the login is for (see LoginSources); the dialog is the same for all. */
    @JvmOverloads
    fun check(needLoginPage: Boolean, source: String? = null): Observable<Boolean> =
        LoginStatusHelper(context).requestLogin(needLoginPage)
}
