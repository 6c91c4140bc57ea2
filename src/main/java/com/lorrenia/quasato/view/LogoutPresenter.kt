/*
 * Performs logout for LogoutDialogFragment. It forwards the all flag to UserManager.logout, then
 * calls RecommendNotificationService.cancel with the given activity as context.
 */
package com.lorrenia.quasato.view

import android.app.Activity
import com.lorrenia.framework.fragment.mvp.BasePresenter
import com.lorrenia.framework.fragment.mvp.MvpView
import com.lorrenia.quasato.recommendnotification.RecommendNotificationService
import com.lorrenia.quasato.user.UserManager

class LogoutPresenter : BasePresenter<MvpView>() {

    override fun getViewClass(): Class<*> {
        return MvpView::class.java
    }

    fun logout(activity: Activity, all: Boolean) {
        UserManager.logout(all)
        RecommendNotificationService.cancel(activity)
    }
}
