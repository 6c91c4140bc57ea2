package com.lorrenia.quasato.common.check

import android.app.Activity
import com.lorrenia.framework.utils.NetworkUtils
import com.lorrenia.framework.utils.showToast
import com.lorrenia.quasato.R
import com.lorrenia.quasato.user.UserManager

/**
 * Checks that an action that needs the network (and, when asked, a signed-in user) can go ahead.
 */
object ActionChecker {

    /**
     * True when the network is up and, if [requireLogin], a user is signed in. With [showTip] a
     * failed check tells the user why.
     */
    @JvmStatic
    fun check(activity: Activity?, showTip: Boolean, requireLogin: Boolean): Boolean {
        if (activity == null || activity.isFinishing) return false
        if (!NetworkUtils.isNetworkAvailable(activity)) {
            if (showTip) showToast(R.string.network_error_tips)
            return false
        }
        if (requireLogin && !UserManager.isLogin()) {
            return false
        }
        return true
    }
}
