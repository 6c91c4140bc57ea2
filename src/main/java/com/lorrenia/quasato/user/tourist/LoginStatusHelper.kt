/*
 * Turns "the user must be logged in" into an `Observable<Boolean>`. A user who is not a tourist
 * gets `true` at once. A tourist's request goes to a headless `RxTempUserFragment`, attached to
 * the current activity under the tag "RxLoginStatus". That fragment fills a `ReplaySubject` later
 * with the login state. One fragment is found or created per helper, on first need, and reused
 * after that.
 */
package com.lorrenia.quasato.user.tourist

import android.content.Context
import androidx.fragment.app.FragmentActivity
import com.lorrenia.framework.route.AppRouter
import com.lorrenia.framework.state.StateManager
import com.lorrenia.quasato.user.UserManager
import io.reactivex.Observable

/**
 * 公用一个隐藏的fragment对登陆操作进行RxJava处理
 */
class LoginStatusHelper(context: Context?) {

    /**
     * The lazy result is kept for the helper's lifetime, including a null from a failed lookup.
     */
    private val mRxPermissionsFragment by lazy { obtainFragment(context) }

    private fun obtainFragment(context: Context?): RxTempUserFragment? {
        try {
            // If the given context is not a FragmentActivity, the tracked current activity is
            // used. If neither is one, `!!` throws, the exception is reported, and null is
            // returned.
            var activity = context as? FragmentActivity
            if (activity == null) {
                activity = StateManager.getInstance().currentActivity as? FragmentActivity
            }
            var temp = findFragment(activity!!)
            if (temp == null) {
                temp = RxTempUserFragment()
                // `commitNowAllowingStateLoss` attaches the fragment at once, so it can take a
                // request right away even after state has been saved.
                activity.supportFragmentManager.beginTransaction().add(temp, "RxLoginStatus").commitNowAllowingStateLoss()
            }
            return temp
        } catch (e: Exception) {
            AppRouter.postCaughtException(e)
            return null
        }

    }

    private fun findFragment(activity: FragmentActivity): RxTempUserFragment? {
        return activity.supportFragmentManager.findFragmentByTag("RxLoginStatus") as RxTempUserFragment?
    }

    fun requestLogin(needLoginPage: Boolean = false, tips: String? = null): Observable<Boolean> {
        val list = mutableListOf<Observable<Boolean>>()
        if (UserManager.isTourist()) {
            // A `ReplaySubject` keeps values sent before anyone subscribes. This matters when the
            // fragment answers at once, or when there is no fragment and the answer is `false`.
            val subject = io.reactivex.subjects.ReplaySubject.create<Boolean>()
            if (subject != null) {
                list.add(subject)
                val fragment = mRxPermissionsFragment
                if (fragment != null) {
                    fragment.requestAnonymousLogin(needLoginPage, tips, subject)
                } else {
                    subject.onNext(false)
                    subject.onComplete()
                }
            }
        } else {
            list.add(Observable.just(true))
        }
        // The list always holds exactly one source, so the result emits one Boolean and then
        // completes.
        return Observable.concat(Observable.fromIterable(list))
    }

    fun requireLogin(needLoginPage: Boolean = false, tips: String? = null) = requestLogin(needLoginPage, tips)
}
