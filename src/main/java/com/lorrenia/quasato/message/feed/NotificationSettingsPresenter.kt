package com.lorrenia.quasato.message.feed

import android.content.Context
import com.lorrenia.framework.fragment.mvp.BasePresenter
import com.lorrenia.framework.fragment.mvp.MvpView
import com.lorrenia.quasato.bean.RequestBean.NotificationSetRequest
import com.lorrenia.quasato.message.util.NotificationHelper

/**
 * Presenter of the dialogs that ask the user to turn notifications on.
 */
class NotificationSettingsPresenter : BasePresenter<MvpView>() {

    override fun getViewClass(): Class<*> = MvpView::class.java

    /**
     * The user agreed to get notifications: opens the system page where they are turned on.
     */
    fun clearNotifications(context: Context) {
        NotificationHelper.openNotificationSettings(context)
    }

    fun updateNotificationSettings(request: NotificationSetRequest) {
        NotificationSettingsUpdater.syncNotificationSettings(request)
    }
}
