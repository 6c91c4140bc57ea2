package com.lorrenia.quasato.message.util

import android.content.ActivityNotFoundException
import android.content.Context
import android.content.Intent
import android.net.Uri
import android.os.Build
import android.provider.Settings
import androidx.core.app.NotificationManagerCompat
import com.lorrenia.quasato.QuasaToApplication

/**
 * Whether the system lets this app post notifications, and the way to the settings page where
 * the user turns them on.
 */
object NotificationHelper {

    @JvmStatic
    fun isNotificationEnabled(): Boolean =
            NotificationManagerCompat.from(QuasaToApplication.getAppContext()).areNotificationsEnabled()

    /**
     * Opens this app's notification settings; where the system has no such page, the app's
     * details page.
     */
    @JvmStatic
    fun openNotificationSettings(context: Context) {
        val intent = if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            Intent(Settings.ACTION_APP_NOTIFICATION_SETTINGS)
                    .putExtra(Settings.EXTRA_APP_PACKAGE, context.packageName)
        } else {
            Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, Uri.fromParts("package", context.packageName, null))
        }
        if (context !is android.app.Activity) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
        }
        try {
            context.startActivity(intent)
        } catch (e: ActivityNotFoundException) {
            context.startActivity(Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, Uri.fromParts("package", context.packageName, null))
                    .addFlags(Intent.FLAG_ACTIVITY_NEW_TASK))
        }
    }
}
