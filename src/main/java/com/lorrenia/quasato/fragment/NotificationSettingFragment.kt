/*
 * Shows one checkbox for the stored notification preference and logs an impression with the
 * current state when the view is created. On each toggle, it saves the choice, marks that the user
 * has set it, enables or disables RecommendNotificationService, and logs the click with "open" or
 * "close".
 */
package com.lorrenia.quasato.fragment

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.CheckBox
import com.lorrenia.framework.fragment.BaseFragment
import com.lorrenia.framework.log.EventLogger
import com.lorrenia.framework.log.source.LogSource
import com.lorrenia.framework.preferences.AppPreferences
import com.lorrenia.framework.utils.ext.bindView
import com.lorrenia.quasato.R
import com.lorrenia.quasato.recommendnotification.RecommendNotificationService
import java.util.HashMap

/**
 * Notification/推送 系统设置
 */
class NotificationSettingFragment : BaseFragment(), LogSource {
    private val cbNotificationSet: CheckBox by bindView(R.id.cb_settings_notify)

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return inflater.inflate(R.layout.notificationbar_sub_setting, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        setupNotificationSwitch()
    }

    /**
     * The box is checked before the listener is attached, so restoring the stored state does not
     * count as a user change.
     */
    private fun setupNotificationSwitch() {
        cbNotificationSet.setChecked(AppPreferences.isOpenNotificationSetting)
        val map = HashMap<String, Any>()
        // Logs state as 1 when notifications are on and 0 when they are off.
        map["state"] = if (AppPreferences.isOpenNotificationSetting) 1 else 0
        EventLogger.getInstance().logImpression(getCurrentPageName(), "notification_button", getSourceName(), map)

        cbNotificationSet.setOnCheckedChangeListener { _, isChecked ->
            AppPreferences.hasSettedNotification = true
            AppPreferences.isOpenNotificationSetting = isChecked
            val action = when {
                isChecked -> {
                    RecommendNotificationService.enable(activity)
                    "open"
                }
                else -> {
                    RecommendNotificationService.disable(activity)
                    // Only the off path marks the service as closed by the user; turning it back
                    // on does not clear that mark here.
                    RecommendNotificationService.setClosedByUser(true)
                    "close"
                }
            }
            EventLogger.getInstance().logClick(getCurrentPageName(), action, getSourceName(), null)
        }
    }

    override fun getCurrentPageName(): String {
        return "setting_notification"
    }

    override fun getSourceName(): String {
        return ""
    }
}
