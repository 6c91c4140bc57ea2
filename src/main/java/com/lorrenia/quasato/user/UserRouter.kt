/*
 * Registers the user module. route() answers string-keyed queries about login state, user id and
 * content language. init() sets up API error handling, saves logout data and registers activity
 * routes. Two error handlers are added to ApiSubscriber: one shows a blocking logout dialog on the
 * current activity for the logout code, and the other posts a login prompt for the kick-out code.
 * The logout handler and its dialog callbacks share loggingOut and lastDialogHash, so a second
 * dialog is not queued while one is pending on the same activity.
 */
package com.lorrenia.quasato.user

import com.quavarex.lego.LegoRegistry
import com.quavarex.lego.factory.LegoFactory
import android.net.Uri
import android.os.Handler
import android.os.Looper
import androidx.appcompat.app.AlertDialog
import androidx.appcompat.app.AppCompatActivity
import com.lorrenia.framework.state.module.RouteModule
import com.lorrenia.framework.preferences.AppPreferences
import com.lorrenia.framework.route.AppRouter
import com.lorrenia.framework.utils.ThreadUtils
import com.lorrenia.framework.utils.CollectionUtils
import com.lorrenia.framework.utils.ext.ActivityUtils
import com.lorrenia.framework.log.EventLogger
import com.lorrenia.framework.state.StateManager
import com.lorrenia.framework.network.kit.ApiSubscriber
import com.lorrenia.framework.network.kit.CodeMatcher
import com.lorrenia.quasato.purchase.activity.google.GooglePruchaseAct
import com.lorrenia.quasato.pay.VipTrialRechargeActivity
import com.lorrenia.quasato.user.login.EmailLoginActivity
import com.lorrenia.quasato.user.login.LoginDialogActivity
import com.lorrenia.quasato.user.login.LoginPageActivity
import com.lorrenia.quasato.user.login.email.ui.InputEmailActivity
import com.lorrenia.voicex.user.activity.MyLevelActivity
import com.lorrenia.quasato.profile.medaledit.activity.ProfileMedalActivity
import com.lorrenia.quasato.profile.ProfileActivity
import com.lorrenia.quasato.profile.rank.RecordingRankDetailActivity
import com.lorrenia.quasato.connect.activity.FindFriendActivity
import com.lorrenia.quasato.task.PlatformTaskActivity
import java.util.Locale

class UserRouter : RouteModule {
    // Set while a logout dialog is pending, so repeated errors don't stack dialogs
    @Volatile
    private var loggingOut = false
    /**
     * Holds the identity hash of the activity that last got a logout dialog, or null before the
     * first one; a change means any pending flag belongs to another screen.
     */
    private var lastDialogHash: Int? = null

    override val moduleName: String = "user"

    /**
     * The path is lowercased and compared with lowercased keys, so "/getUserId" and "/getuserid"
     * both match. A null path throws at the !!. An unknown path returns null, and a write returns
     * Unit.
     */
    override fun route(uri: Uri, vararg params: Any?): Any? {
        return when (uri.path!!.lowercase(Locale.getDefault())) {
            "/islogin" -> return UserManager.isLogin()
            "/getUserId".lowercase(Locale.getDefault()) -> return UserManager.userId()
            "/getContentLanguageCode".lowercase(Locale.getDefault()) -> {
                // Returns the stored code only while the content-language flag is set, and
                // otherwise an empty string.
                if (AppPreferences.needContentLanguageSet) AppPreferences.contentLanguageCode else ""
            }
            "/getContentLanguage".lowercase(Locale.getDefault()) -> {
                return AppPreferences.settingContentLanguageShowName
            }
            "/setContentLanguageCode".lowercase(Locale.getDefault()) -> {
                // Callers must pass the new code as a String in the first parameter; a missing or
                // non-String argument throws.
                AppPreferences.contentLanguageCode = params[0] as String
                return Unit
            }
            else -> return null
        }
    }

    override fun init() {
        LegoRegistry.register(LegoFactory::class.java)
        // Returns true only for the logout code while a user is logged in. It returns false when
        // no AppCompatActivity is on top or a dialog is already pending.
        ApiSubscriber.addErrorHandler(object : CodeMatcher {
            override fun matches(code: Int, msg: String?): Boolean {
                val activity = StateManager.getInstance().currentActivity ?: return false
                val compatActivity = activity as? AppCompatActivity ?: return false
                // Example: a dialog is pending on activity A, and then an error arrives while B is
                // on top. The hashes differ, so the flag resets and B can get its own dialog.
                if (lastDialogHash == null || lastDialogHash != compatActivity.hashCode()) {
                    loggingOut = false
                }
                if (loggingOut) return false
                if (code == logoutCode && UserManager.isLogin()) {
                    EventLogger.getInstance().log(StateManager.getInstance().currentPageName, "api", "logout", StateManager.getInstance().currentPageId, CollectionUtils.arrayToMap("code", code, "message", msg))
                    // The flag is set before posting, so a second logout error that arrives before
                    // the dialog appears is turned away at the check above.
                    loggingOut = true
                    lastDialogHash = compatActivity.hashCode()
                    Handler(Looper.getMainLooper()).post {
                        // The activity may finish between posting and running; clearing the flag
                        // then lets a later error try again.
                        if (!ActivityUtils.isActivityActive(compatActivity)) {
                            loggingOut = false
                            return@post
                        }
                        // The dialog can't be cancelled, and both the log-out button and any
                        // dismissal clear the flag.
                        AlertDialog.Builder(compatActivity)
                                .setMessage(msg)
                                .setCancelable(false)
                                .setPositiveButton(R.string.log_out) { _, _ ->
                                    loggingOut = false
                                    UserManager.logout()
                                }
                                .setOnDismissListener { loggingOut = false }
                                .show()
                        lastDialogHash = compatActivity.hashCode()
                    }
                    return true
                }
                return false
            }
        })

        ApiSubscriber.addErrorHandler(object : CodeMatcher {
            override fun matches(code: Int, msg: String?): Boolean {
                // The kick-out code is always claimed, whatever activity is on top, and the prompt
                // is run on the UI thread.
                if (code == kickOutCode) {
                    ThreadUtils.runOnUiThread(LoginPromptTask)
                    return true
                }
                return false
            }
        })

        UserManager.logoutEvents().subscribe(LogoutEventHandler)
        registerRoutes()
    }

    private fun registerRoutes() {
        // Each rule maps a start-anchored path pattern to an activity, and a "/?" suffix accepts
        // the path with or without a trailing slash.
        AppRouter.registerRoute(com.quavarex.router.RouteRule("^/register/email", InputEmailActivity::class.java), false)
        AppRouter.registerRoute(com.quavarex.router.RouteRule("^/login/email", EmailLoginActivity::class.java), false)
        AppRouter.registerRoute(com.quavarex.router.RouteRule("^/login_dialog", LoginDialogActivity::class.java), false)
        AppRouter.registerRoute(com.quavarex.router.RouteRule("^/login_page", LoginPageActivity::class.java), false)
        AppRouter.registerRoute(com.quavarex.router.RouteRule("^/mylevel/?", MyLevelActivity::class.java), false)
        AppRouter.registerRoute(com.quavarex.router.RouteRule("^/profilemedal/?", ProfileMedalActivity::class.java), false)
        AppRouter.registerRoute(com.quavarex.router.RouteRule("^/recordrankdetail/?", RecordingRankDetailActivity::class.java), false)
        AppRouter.registerRoute(com.quavarex.router.RouteRule("^/findfriend/?", FindFriendActivity::class.java), false)
        AppRouter.registerRoute(com.quavarex.router.RouteRule("^/recharge/?", GooglePruchaseAct::class.java), false)
        AppRouter.registerRoute(com.quavarex.router.RouteRule("^/vip/recharge/?", VipTrialRechargeActivity::class.java), false)
        AppRouter.registerRoute(com.quavarex.router.RouteRule("^/profileinfo/?", ProfileActivity::class.java), false)
        AppRouter.registerRoute(com.quavarex.router.RouteRule("^/platformtasks/?", PlatformTaskActivity::class.java), false)
    }

    val logoutCode = 600001
    val kickOutCode = 140010
}
