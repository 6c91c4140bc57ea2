package com.lorrenia.quasato.recommendnotification

import android.app.NotificationManager
import android.app.Service
import android.content.Context
import android.content.Intent
import android.os.IBinder
import com.lorrenia.quasato.QuasaToApplication

/**
 * Keeps the resident recommendation notification (id 1002) up to date: each start fetches a
 * recommendation (at most every two hours, RecommendNotificationFetcher) while the user has the
 * notification on and it has not been cancelled.
 */
class RecommendNotificationService : Service() {

    private val fetcher by lazy { RecommendNotificationFetcher() }

    override fun onBind(intent: Intent?): IBinder? = null

    override fun onStartCommand(intent: Intent?, flags: Int, startId: Int): Int {
        if (isEnabled() && !isCanceled()) {
            fetcher.fetch(true, intent?.getBooleanExtra(EXTRA_FORCE, false) == true)
        }
        return START_NOT_STICKY
    }

    companion object {
        private const val PREFS = "recommend_notification"
        private const val KEY_ENABLED = "enabled"
        private const val KEY_CLOSED_BY_USER = "closed_by_user"
        private const val KEY_CANCELED = "canceled"
        private const val EXTRA_FORCE = "force"
        private const val NOTIFICATION_ID = 1002

        private fun prefs() = QuasaToApplication.getAppContext().getSharedPreferences(PREFS, Context.MODE_PRIVATE)

        @JvmStatic
        fun isEnabled(): Boolean = prefs().getBoolean(KEY_ENABLED, true)

        private fun isCanceled(): Boolean = prefs().getBoolean(KEY_CANCELED, false)

        @JvmStatic
        fun setCanceled(canceled: Boolean) {
            prefs().edit().putBoolean(KEY_CANCELED, canceled).apply()
        }

        @JvmStatic
        fun setClosedByUser(closed: Boolean) {
            prefs().edit().putBoolean(KEY_CLOSED_BY_USER, closed).apply()
        }

        @JvmStatic
        fun start(context: Context?) {
            launch(context, false)
        }

        /** The user turned the notification on: it is shown again at once. */
        @JvmStatic
        fun enable(context: Context?) {
            prefs().edit().putBoolean(KEY_ENABLED, true).putBoolean(KEY_CANCELED, false).apply()
            launch(context, true)
        }

        @JvmStatic
        fun disable(context: Context?) {
            prefs().edit().putBoolean(KEY_ENABLED, false).apply()
            cancel(context)
        }

        /** Removes the notification and stops the service until the next show. */
        @JvmStatic
        fun cancel(context: Context?) {
            setCanceled(true)
            val ctx = context ?: return
            (ctx.getSystemService(Context.NOTIFICATION_SERVICE) as? NotificationManager)?.cancel(NOTIFICATION_ID)
            ctx.stopService(Intent(ctx, RecommendNotificationService::class.java))
        }

        private fun launch(context: Context?, force: Boolean) {
            if (context == null || !isEnabled() || (isCanceled() && !force)) {
                return
            }
            try {
                context.startService(Intent(context, RecommendNotificationService::class.java).putExtra(EXTRA_FORCE, force))
            } catch (e: IllegalStateException) {
                // The app is in the background, where services may not be started: the next
                // start from a page in front fetches instead.
            }
        }
    }
}
