/*
 * Turns a share into an Android intent and starts it from the given activity. The intent is aimed
 * either at one app's package or at the system's SMS, mail or chooser screens. Most methods build
 * a plain-text send intent with textIntent, may add hashtags with withTags, pin the intent to a
 * package and hand it to launch. launch turns a missing app into a toast and a false result.
 * Sharing to friends opens an in-app screen chosen by what the params' extra bundle holds, and
 * shareToBackend only records the share for its channel.
 */
package com.lorrenia.quasato.share

import android.app.Activity
import android.content.ActivityNotFoundException
import android.content.Intent
import android.net.Uri
import com.lorrenia.framework.utils.FileUriUtils
import com.lorrenia.framework.utils.ToastUtils
import com.lorrenia.quasato.R
import com.lorrenia.quasato.chatinterfacelib.bean.ChatRecordingBean
import com.lorrenia.quasato.chatinterfacelib.bean.ChatShareBean
import com.lorrenia.quasato.share.friend.ShareToFriendsActivity
import com.lorrenia.quasato.share.model.ShareParams
import java.io.File

/**
 * Hands a share to the app that makes it: WhatsApp, Facebook, Messenger, Instagram, Twitter,
 * YouTube, text messages, mail, the system's share sheet, or the user's friends in the app. A
 * missing app is told with a toast.
 */
object ShareLauncher {

    /**
     * setPackage with one of these limits the intent to that app, so an absent app surfaces as
     * ActivityNotFoundException in launch.
     */
    private const val WHATSAPP = "com.whatsapp"
    private const val FACEBOOK = "com.facebook.katana"
    private const val MESSENGER = "com.facebook.orca"
    private const val INSTAGRAM = "com.instagram.android"
    private const val TWITTER = "com.twitter.android"
    private const val YOUTUBE = "com.google.android.youtube"

    fun shareToWhatsApp(activity: Activity, text: String) {
        launch(activity, textIntent(text).setPackage(WHATSAPP))
    }

    fun shareImageUrlToWhatsApp(activity: Activity, text: String, imageUrl: String) {
        // The image goes as its URL on a new line after the text, not as an attached file.
        launch(activity, textIntent("$text\n$imageUrl").setPackage(WHATSAPP))
    }

    /** The picture with the app's mark is made by the server; the link to it goes with the text. */
    fun shareImageWithWatermarkToWhatsApp(activity: Activity, text: String, imageUrl: String?) {
        if (imageUrl.isNullOrEmpty()) shareToWhatsApp(activity, text) else shareImageUrlToWhatsApp(activity, text, imageUrl)
    }

    fun shareFilesToWhatsApp(activity: Activity, text: String, files: List<String>) {
        // Each path becomes a content URI. An ArrayList is built because
        // putParcelableArrayListExtra takes one, and the read flag lets the receiving app open the
        // files.
        val uris = ArrayList(files.map { FileUriUtils.getUriForFile(activity, File(it)) })
        val intent = Intent(Intent.ACTION_SEND_MULTIPLE)
            .setType("*/*")
            .setPackage(WHATSAPP)
            .putExtra(Intent.EXTRA_TEXT, text)
            .putParcelableArrayListExtra(Intent.EXTRA_STREAM, uris)
            .addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION)
        launch(activity, intent)
    }

    fun shareFacebookLinkViaDialog(activity: Activity, link: String, hashTag: String?) {
        launch(activity, textIntent(withTags(link, hashTag)).setPackage(FACEBOOK))
    }

    fun shareFacebookLinkViaApi(activity: Activity, link: String, hashTag: String?) {
        launch(activity, textIntent(withTags(link, hashTag)).setPackage(MESSENGER))
    }

    fun shareToFacebookVideo(activity: Activity, params: ShareParams) {
        // Falls back from the video URL to the link and then to empty text, with hashtags added on
        // a new line if present.
        launch(activity, textIntent(withTags(params.videoUrl ?: params.link ?: "", params.hashTag)).setPackage(FACEBOOK))
    }

    fun shareImageToInstagram(activity: Activity, imageUrl: String) {
        launch(activity, textIntent(imageUrl).setPackage(INSTAGRAM))
    }

    fun shareToInstagram(activity: Activity, params: ShareParams) {
        // Video is preferred, then audio, then the link; params carrying only a link share the
        // link.
        val media = params.videoUrl ?: params.audioUrl ?: params.link ?: ""
        launch(activity, textIntent(media).setPackage(INSTAGRAM))
    }

    fun shareToTwitter(activity: Activity, text: String, link: String?, imageUrl: String?) {
        // The web URL carries the text and, when present, the link as query parameters, to be used
        // if the app is missing.
        val uri = Uri.parse("https://twitter.com/intent/tweet").buildUpon()
            .appendQueryParameter("text", text)
        link?.let { uri.appendQueryParameter("url", it) }
        val intent = textIntent(listOfNotNull(text, link).joinToString("\n")).setPackage(TWITTER)
        // Tries the app without a toast. Only if the app is missing does the web URL open with
        // ACTION_VIEW, and a toast appears only if that fails too.
        if (!launch(activity, intent, false)) {
            launch(activity, Intent(Intent.ACTION_VIEW, uri.build()))
        }
    }

    fun shareToYoutube(activity: Activity, params: ShareParams) {
        launch(activity, textIntent(params.videoUrl ?: "").setPackage(YOUTUBE))
    }

    fun shareBySms(activity: Activity, text: String) {
        // smsto: with no number lets the user choose the recipient, and the text goes in the
        // sms_body extra.
        launch(activity, Intent(Intent.ACTION_SENDTO, Uri.parse("smsto:")).putExtra("sms_body", text))
    }

    fun shareByEmail(activity: Activity, text: String) {
        // mailto: with no address leaves the recipient to the user.
        launch(activity, Intent(Intent.ACTION_SENDTO, Uri.parse("mailto:")).putExtra(Intent.EXTRA_TEXT, text))
    }

    /** The system's share sheet, with the title as subject. */
    fun shareTextWithTitle(activity: Activity, title: String?, content: String?, link: String?, imageUrl: String?) {
        // A null content or link is dropped instead of printed; for example, content "Hi" with a
        // null link gives just "Hi".
        val text = listOfNotNull(content, link).joinToString("\n")
        val intent = textIntent(text)
        title?.let { intent.putExtra(Intent.EXTRA_SUBJECT, it) }
        // Wrapped in a chooser, so the user picks the app; a null title leaves the chooser
        // untitled.
        launch(activity, Intent.createChooser(intent, title))
    }

    /** To the user's friends in the app: a recording or another piece of content, as the params carry it. */
    fun shareToFriends(flag: Boolean, activity: Activity, params: ShareParams) {
        val extra = params.extra
        val recording = extra?.getParcelable<ChatRecordingBean>(ShareParams2.recordingBeanKey)
        val share = extra?.getParcelable<ChatShareBean>(ShareParams2.shareBeanKey)
        // A recording bean takes precedence over a share bean. A share bean opens the
        // other-content screen only when flag is true. With neither bean, the record ID from the
        // extras is used, and it is null when there is no extra bundle.
        when {
            recording != null -> ShareToFriendsActivity.startForChatRecording(activity, recording.recordingId, null, recording)
            share != null && flag -> ShareToFriendsActivity.startForChatShareOther(activity, share)
            share != null -> ShareToFriendsActivity.startForChatShare(activity, share)
            else -> ShareToFriendsActivity.startForRecording(activity, extra?.getString(ShareParams2.recordIdKey), null)
        }
    }

    /** In-app shares need no other app: the share is counted for its channel. */
    fun shareToBackend(params: ShareParams) {
        // The record ID is null when the params carry no extra bundle.
        ShareHelper.submitShareType(params.extra?.getString(ShareParams2.recordIdKey), params.typeId)
    }

    private fun textIntent(text: String): Intent =
        Intent(Intent.ACTION_SEND).setType("text/plain").putExtra(Intent.EXTRA_TEXT, text)

    private fun withTags(text: String, hashTag: String?): String =
        if (hashTag.isNullOrEmpty()) text else "$text\n$hashTag"

    private fun launch(activity: Activity, intent: Intent, toastWhenMissing: Boolean = true): Boolean {
        // Returns whether an activity started. Only a missing app is caught; other exceptions
        // propagate to the caller.
        return try {
            activity.startActivity(intent)
            true
        } catch (e: ActivityNotFoundException) {
            if (toastWhenMissing) ToastUtils.show(R.string.player_share_app_missing)
            false
        }
    }
}
