/*
 * Fills a text view with an invite link and copies it when a button is tapped. onCreate binds the
 * views and the copy listener before calling loadInviteLink. A stored link is shown and logged at
 * once. Otherwise a short link is built asynchronously, then shown, stored in UserPreferences and
 * logged when it completes. Copying logs a separate action event.
 */
package com.lorrenia.voicex.activity

import android.content.ClipData
import android.content.ClipboardManager
import android.content.Context
import android.net.Uri
import android.os.Bundle
import android.widget.Button
import android.widget.TextView

import androidx.appcompat.widget.Toolbar

import com.google.firebase.dynamiclinks.DynamicLink
import com.google.firebase.dynamiclinks.FirebaseDynamicLinks
import com.lorrenia.framework.fragment.BaseActivity
import com.lorrenia.framework.log.EventLogger
import com.lorrenia.framework.utils.ActivityHelper
import com.lorrenia.framework.utils.Logger2
import com.lorrenia.framework.utils.ResourceUtils
import com.lorrenia.framework.utils.showToast
import com.lorrenia.quasato.R
import com.lorrenia.quasato.user.UserManager
import com.lorrenia.quasato.user.UserPreferences

/**
 * Shows an invite link and copies it to the clipboard. The link is built with Firebase Dynamic
 * Links unless the user's kept link (UserPreferences.inviteLink) is non-empty.
 */
class InviteUserActivity : BaseActivity() {
    /**
     * Assigned in onCreate; reading these lateinit views before then throws
     * UninitializedPropertyAccessException.
     */
    lateinit var toolbar: Toolbar
    lateinit var tvLink: TextView
    lateinit var btnCopy: Button

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_invite_user)
        toolbar = findViewById(R.id.toolbar)
        setSupportActionBar(toolbar)
        toolbar.setNavigationOnClickListener { finish() }

        tvLink = findViewById(R.id.tv_invite_friend_link)
        btnCopy = findViewById(R.id.btn_invite_friend_copy)

        // Copies only when the view holds non-empty text, so a tap while the text is empty copies
        // and logs nothing.
        btnCopy.setOnClickListener {
            val link = tvLink.text
            if (link != null && link.isNotEmpty()) {
                val clipboard = getSystemService(Context.CLIPBOARD_SERVICE) as ClipboardManager
                val clip = ClipData.newPlainText(ResourceUtils.getString(R.string.app_name), link)
                clipboard.setPrimaryClip(clip)
                showToast(ResourceUtils.getString(R.string.copied))

                logLinkCopied(link.toString())
            }
        }

        // Runs after the views are bound, because both the stored-link branch and the async
        // completion write to tvLink.
        loadInviteLink()
    }

    /**
     * Chooses between the stored link and a newly built short link, and logs whichever is shown
     * through logLinkSent.
     */
    private fun loadInviteLink() {
        val cache = UserPreferences.inviteLink
        // The early return skips the network request, so a stored link is never replaced by a new
        // one.
        if (cache.isNotEmpty()) {
            Logger2.d("invite_user", "cache link: $cache")
            tvLink.text = cache
            logLinkSent(cache)
            return
        }
        // The long link carries the current user id as the invite_uid query parameter, e.g. id 42
        // ends in invite_uid=42.
        val invitationLink = "https://play.google.com/store/apps/details?id=YOUR_ANDROID_PACKAGE&invite_uid=" +
                UserManager.getCurrentUserId()

        // buildShortDynamicLink returns a task, so the result is handled only in the completion
        // listener below, after loadInviteLink has returned.
        FirebaseDynamicLinks.getInstance().createDynamicLink()
                .setLink(Uri.parse(invitationLink))
                .setDomainUriPrefix("https://invite.example")
                .setAndroidParameters(
                        DynamicLink.AndroidParameters.Builder().build())
                .setIosParameters(
                        DynamicLink.IosParameters.Builder("YOUR_IOS_BUNDLE_ID")
                                .setAppStoreId("YOUR_APP_STORE_ID")
                                .build())
                .setSocialMetaTagParameters(
                        DynamicLink.SocialMetaTagParameters.Builder()
                                .setTitle(ResourceUtils.getString(R.string.invite_link_title))
                                .build())
                .buildShortDynamicLink()
                .addOnCompleteListener { task ->
                    if (ActivityHelper.isActivityValid(this)) {
                        // Reached only from the asynchronous completion listener, and only while
                        // this activity is still valid.
                        val shortLink = task.result
                        val t = shortLink?.shortLink.toString()
                        Logger2.d("invite_user", "link: $t")
                        tvLink.text = t
                        // Storing the link sends later visits down the stored-link branch in
                        // loadInviteLink.
                        UserPreferences.inviteLink = t
                        logLinkSent(t)
                    }
                }

    }

    /**
     * Records a log event with the link each time a link is displayed, whether it came from
     * storage or from Firebase.
     */
    private fun logLinkSent(link: String) {
        EventLogger.getInstance().log(pageName, "invite_link_copy", sourceName, mutableMapOf<String, Any>().apply {
            this["link"] = link
        })
    }

    /**
     * Differs from logLinkSent only in calling logAction instead of log; the event name, page,
     * source and link payload are the same.
     */
    private fun logLinkCopied(link: String) {
        EventLogger.getInstance().logAction(pageName, "invite_link_copy", sourceName, mutableMapOf<String, Any>().apply {
            this["link"] = link
        })
    }
}
