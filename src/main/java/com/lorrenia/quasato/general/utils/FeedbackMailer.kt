package com.lorrenia.quasato.general.utils

import android.app.Activity
import android.content.ActivityNotFoundException
import android.content.Intent
import android.net.Uri

/**
 * Opens the user's mail app with a feedback mail: the subject names the app and its version, the
 * body carries the device and account details.
 */
object FeedbackMailer {

    @JvmStatic
    fun sendFeedback(activity: Activity, subject: String, body: String) {
        val intent = Intent(Intent.ACTION_SENDTO, Uri.parse("mailto:"))
            .putExtra(Intent.EXTRA_SUBJECT, subject)
            .putExtra(Intent.EXTRA_TEXT, body)
        try {
            activity.startActivity(intent)
        } catch (e: ActivityNotFoundException) {
            // no mail app: nothing to open
        }
    }
}
