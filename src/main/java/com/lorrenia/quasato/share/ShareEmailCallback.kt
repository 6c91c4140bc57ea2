/*
 * Builds a plain-text email body from the title, content and link, each on its own line, opens
 * email sharing with it, and reports the email share type.
 */
package com.lorrenia.quasato.share

import android.app.Activity
import com.lorrenia.quasato.share.model.ShareParams
import com.lorrenia.quasato.share.model.ShareType

class ShareEmailCallback(
    private val params: ShareParams,
    private val activity: Activity
) : ShareHelper.ShareLinkCallback {

    override fun onLinkResult(resultShareLink: String) {
        params.link = resultShareLink
        val content = StringBuilder()
        // Only null fields are skipped, so an empty title still adds a blank line. The link is
        // appended last with no trailing newline.
        params.title.takeIf { it != null }?.let { content.append(it).append("\n") }
        params.content.takeIf { it != null }?.let { content.append(it).append("\n") }
        params.link.takeIf { it != null }?.let { content.append(it) }
        ShareLauncher.shareByEmail(
            activity,
            content.toString()
        )
        ShareHelper.submitShareType(ShareType.TYPE_EMAIL.tag)
    }
}
