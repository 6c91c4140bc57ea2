/*
 * Acts as a headless fragment that runs the login dialog for `LoginStatusHelper` and reports the
 * outcome on a `ReplaySubject`. `requestAnonymousLogin` stores the subject and launches
 * `LoginDialogActivity`. When the fragment resumes after a pause, such as on return from the
 * dialog, `completeRequest` emits whether the user is no longer a tourist and then completes.
 */
package com.lorrenia.quasato.user.tourist

import android.content.Intent
import android.util.Log
import androidx.fragment.app.Fragment
import com.lorrenia.framework.App
import com.lorrenia.quasato.user.R
import com.lorrenia.quasato.user.UserManager
import com.lorrenia.quasato.user.login.LoginDialogActivity
import com.lorrenia.quasato.user.login.phone.RequestThrottle
import io.reactivex.subjects.ReplaySubject

class RxTempUserFragment : Fragment() {

    /**
     * This holds at most one pending request. It is set by `requestAnonymousLogin` and cleared by
     * `completeRequest`.
     */
    private var subject: ReplaySubject<Boolean>? = null
    /**
     * This flag is set on the first pause and is not reset anywhere shown. From then on, every
     * `onResume` calls `completeRequest`.
     */
    private var paused: Boolean = false

    fun requestAnonymousLogin(needLoginPage: Boolean, tips: String?, subject: ReplaySubject<Boolean>) {
        Log.d("RxTempUserFragment", "requestAnonymousLogin")
        if (RequestThrottle.throttle()) {
            // A throttled request keeps any pending subject and answers with the current state.
            subject.onNext(!UserManager.isTourist())
            subject.onComplete()
            return
        }
        this.subject = subject
        // With needLoginPage the subscriber gets the current state at once; the dialog is still
        // launched.
        if (needLoginPage) {
            completeRequest()
        }
        val intent = Intent(App.INSTANCE, LoginDialogActivity::class.java)
        intent.putExtra("KEY_PARAMS_TIPS", tips)

        // The result is not read from `onActivityResult`, which only logs. The outcome is taken
        // from `UserManager` when the fragment resumes.
        startActivityForResult(intent, 100)
        activity?.overridePendingTransition(R.anim.activity_fade_in, R.anim.activity_fade_out)
    }

    override fun onResume() {
        super.onResume()
        if (paused) {
            // The login state is read at resume time. For example, if the dialog logged the user
            // in, the subscriber receives `true`.
            completeRequest()
        }
        Log.d("RxTempUserFragment", "onResume")
    }

    override fun onPause() {
        super.onPause()
        paused = true
        Log.d("RxTempUserFragment", "onPause")

    }

    override fun onDestroy() {
        super.onDestroy()
        Log.d("RxTempUserFragment", "onDestroy")

    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        Log.d("RxTempUserFragment", "onActivityResult")
    }

    /**
     * Clearing the subject makes repeat calls do nothing until a new request arrives.
     */
    fun completeRequest() {
        subject?.let {
            it?.onNext(!UserManager.isTourist())
            subject?.onComplete()
            subject = null
        }
    }

}
