/*
 * Runs from the main page's lifecycle. onResume may start one request for the join-family guide,
 * onPause cancels a request in flight, and onStop closes the dialog that page opened. The request
 * and the dialog are held in this single object, so at most one of each exists at a time across
 * pages.
 */
package com.lorrenia.quasato.guide.family

import android.app.Activity
import com.lorrenia.framework.utils.ext.ActivityUtils
import com.lorrenia.framework.utils.rx.RxCache
import com.lorrenia.quasato.QuasaToApplication
import com.lorrenia.quasato.guide.family.bean.JoinFamilyGuideModel
import com.lorrenia.quasato.user.UserManager
import com.lorrenia.quasato.user.UserPreferences
import io.reactivex.disposables.Disposable

/**
 * Offers a logged-in user the join-family guide on the main page: at most one request a day, and
 * the dialog only when the server proposes families. The dialog goes with the page that shows it.
 */
object FamilyGuideManager {
    private const val PULL_INTERVAL = 24 * 60 * 60 * 1000L

    private var request: Disposable? = null
    private var dialog: JoinFamilyGuideDialog? = null

    fun onResume(activity: Activity) {
        if (!UserManager.isLoggedIn() || request != null || dialog?.isShowing == true) {
            return
        }
        val now = System.currentTimeMillis()
        // PULL_INTERVAL is 24 × 60 × 60 × 1000 = 86,400,000 ms, one day. The time is stored before
        // the request is made, so a request cancelled in onPause or failing still uses up that
        // day.
        if (now - UserPreferences.lastPullFamilyGuideTime < PULL_INTERVAL) {
            return
        }
        UserPreferences.lastPullFamilyGuideTime = now
        request = QuasaToApplication.getAppComponent().getApiClient().getApiService()
                .loadJoinFamilyGuide()
                .compose(RxCache.passThroughTransformer())
                .subscribe({ model ->
                    request = null
                    show(activity, model)
                }, {
                    request = null
                })
    }

    fun onPause(activity: Activity) {
        request?.dispose()
        request = null
    }

    fun onStop(activity: Activity) {
        // Only a dialog owned by the stopping page is dismissed, but the reference is dropped in
        // every case.
        dialog?.takeIf { it.ownerActivity === activity }?.dismiss()
        dialog = null
    }

    private fun show(activity: Activity, model: JoinFamilyGuideModel) {
        if (model.familyList.isNullOrEmpty() || !ActivityUtils.isContextActive(activity)) {
            return
        }
        dialog = JoinFamilyGuideDialog(activity, model).also { it.setOwnerActivity(activity); it.show() }
        UserPreferences.joinFamilyGuideShowTimes = UserPreferences.joinFamilyGuideShowTimes + 1
        UserPreferences.lastShowJoinFamilyGuideTime = System.currentTimeMillis()
    }
}
