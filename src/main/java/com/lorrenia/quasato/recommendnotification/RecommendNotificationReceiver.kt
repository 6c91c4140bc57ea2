package com.lorrenia.quasato.recommendnotification

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import com.lorrenia.framework.log.EventLogger
import com.lorrenia.quasato.detail.ContentActivity

/**
 * Takes the taps on the recommendation notification: the card opens the recommended content, the
 * refresh icon shows it pressed and fetches another recommendation (telling the user when that
 * fails).
 */
class RecommendNotificationReceiver : BroadcastReceiver() {

    override fun onReceive(context: Context, intent: Intent?) {
        when (intent?.action) {
            ACTION_OPEN -> {
                val smId = intent.getStringExtra("key_sm_id")
                if (smId.isNullOrEmpty()) return
                val params: MutableMap<String, Any> = HashMap()
                params["sm_id"] = smId
                params["container_type"] = intent.getStringExtra("key_twitter_type") ?: ""
                EventLogger.getInstance().logClick(RecommendNotificationManager.getPageName(), "card",
                        RecommendNotificationManager.getSourceName(), params)
                context.startActivity(Intent(context, ContentActivity::class.java)
                        .putExtra("sm_id", smId)
                        .addFlags(Intent.FLAG_ACTIVITY_NEW_TASK))
            }
            ACTION_REFRESH -> {
                RecommendNotificationManager.setRefreshPressed()
                fetcher.fetch(false, false)
            }
        }
    }

    companion object {
        private const val ACTION_OPEN = "com.lorrenia.quasato.action.recommend.open"
        private const val ACTION_REFRESH = "com.lorrenia.quasato.action.recommend.refresh"

        /** One fetcher for all taps, so taps in quick succession fetch once. */
        private val fetcher by lazy { RecommendNotificationFetcher() }
    }
}
