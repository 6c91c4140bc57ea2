package com.lorrenia.recorder.recorderlib.util

import android.app.Activity
import android.content.ActivityNotFoundException
import android.content.Intent
import android.net.Uri
import com.lorrenia.framework.utils.Logger
import com.lorrenia.quasato.general.bean.SMMediaBean

/**
 * Feedback about a song: its description and the mail that carries it.
 */
object FeedbackUtils {

    /**
     * "song: <name>, singer: <singer>, id: <id>"; empty without a song.
     */
    @JvmStatic
    fun buildSongInfo(media: SMMediaBean?): String {
        if (media == null) {
            return ""
        }
        return "song: ${media.getSongName()}, singer: ${media.getSongerName()}, id: ${media.getSongId()}"
    }

    /**
     * Opens the mail app with the subject and text filled in; the user picks the address and sends.
     */
    @JvmStatic
    fun sendFeedback(activity: Activity?, title: String, body: String) {
        val intent = Intent(Intent.ACTION_SENDTO, Uri.parse("mailto:"))
        intent.putExtra(Intent.EXTRA_SUBJECT, title)
        intent.putExtra(Intent.EXTRA_TEXT, body)
        try {
            activity?.startActivity(intent)
        } catch (e: ActivityNotFoundException) {
            Logger.error("no mail app for the feedback", e)
        }
    }
}
