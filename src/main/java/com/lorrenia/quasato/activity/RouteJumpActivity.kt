/*
 * Runs a caller's Runnable only after a login check succeeds. Launcher.start stores the runnable
 * in a companion field and opens this activity. onCreate subscribes to
 * LoginStatusHelper.requireLogin, runs the stored action on success, clears it and finishes. A
 * LoginCancelEvent posted on RxBus also closes the activity. The pending action is shared static
 * state, so a second start before the first check completes replaces the earlier action.
 */
package com.lorrenia.quasato.activity

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.os.Bundle
import com.lorrenia.framework.fragment.BaseActivity
import com.lorrenia.framework.state.StateManager
import com.lorrenia.framework.utils.Logger
import com.lorrenia.framework.utils.rx.RxBus
import com.lorrenia.quasato.R
import com.lorrenia.quasato.user.model.LoginCancelEvent
import com.lorrenia.quasato.user.tourist.LoginStatusHelper
import io.reactivex.android.schedulers.AndroidSchedulers

class RouteJumpActivity : BaseActivity() {

    override fun onCreate(savedInstanceState: Bundle?) {
        // The theme has to be set before super.onCreate to take effect on this activity.
        if (StateManager.getInstance().topActivity is SplashActivity) {
            setTheme(R.style.WhiteLocationTheme)
        }

        super.onCreate(savedInstanceState)

        try {
            addDisposable(LoginStatusHelper(this).requireLogin().subscribe { success ->
                if (success) {
                    pendingAction?.run()
                }
                // Cleared whether login succeeded or not, so a failed check drops the action
                // instead of leaving it for a later launch.
                pendingAction = null
                finish()
            })
        } catch (e: Exception) {
            Logger.e("error", e)
        }

        addDisposable(RxBus.getDefault().toObservable(LoginCancelEvent::class.java).observeOn(AndroidSchedulers.mainThread()).subscribe { finish() })
    }

    fun playEnterAnimation() {}

    fun playExitAnimation() {}

    override fun getPageName(): String {
        return sourceName
    }

    override fun onDestroy() {
        super.onDestroy()
        // Kept across configuration-change recreation because the new instance's onCreate
        // subscribes again and still needs the action.
        if (!isChangingConfigurations) {
            pendingAction = null
        }
    }

    companion object Launcher {

        // Runs once the login check reports success
        private var pendingAction: Runnable? = null

        fun start(context: Context, runnable: Runnable?) {
            val intent = Intent(context, RouteJumpActivity::class.java)
            // Starting an activity from a non-Activity context requires FLAG_ACTIVITY_NEW_TASK.
            if (context !is Activity) {
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
            }
            // Assigned before startActivity so the new instance's onCreate finds it; this
            // overwrites any action still pending.
            pendingAction = runnable
            context.startActivity(intent)
        }
    }
}
