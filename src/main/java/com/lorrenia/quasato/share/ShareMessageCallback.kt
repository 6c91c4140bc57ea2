/*
 * Builds an SMS body from the title, content and link, each on its own line, opens SMS sharing
 * with it, and reports the message share type.
 */
package com.lorrenia.quasato.share

import android.app.Activity
import com.lorrenia.quasato.share.model.ShareParams
import com.lorrenia.quasato.share.model.ShareType

class ShareMessageCallback(
    private val params: ShareParams,
    private val activity: Activity
) : ShareHelper.ShareLinkCallback {

    override fun onLinkResult(resultShareLink: String) {
        params.link = resultShareLink
        val content = StringBuilder()
        // Null fields are skipped but empty ones still add a line, and the link has no trailing
        // newline.
        params.title.takeIf { it != null }?.let { content.append(it).append("\n") }
        params.content.takeIf { it != null }?.let { content.append(it).append("\n") }
        params.link.takeIf { it != null }?.let { content.append(it) }
        ShareLauncher.shareBySms(
            activity,
            content.toString()
        )
        ShareHelper.submitShareType(ShareType.TYPE_MESSAGE.tag)
    }
}
