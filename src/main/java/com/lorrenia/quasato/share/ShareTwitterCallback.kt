/*
 * Shares to Twitter with the title and content as text and the link and image passed separately,
 * then records hashtags and reports the Twitter share type.
 */
package com.lorrenia.quasato.share

import android.app.Activity
import android.text.TextUtils
import com.lorrenia.quasato.share.model.ShareParams
import com.lorrenia.quasato.share.model.ShareType

class ShareTwitterCallback(
    private val params: ShareParams,
    private val activity: Activity
) : ShareHelper.ShareLinkCallback {

    override fun onLinkResult(resultShareLink: String) {
        params.link = resultShareLink
        // The link is not appended to the text, unlike the email and SMS bodies. When content is
        // non-null, the text ends with a newline.
        val content = StringBuilder()
        params.title.takeIf { it != null }?.let { content.append(it).append("\n") }
        params.content.takeIf { it != null }?.let { content.append(it).append("\n") }
        ShareLauncher.shareToTwitter(
            activity,
            content.toString(),
            params.link,
            params.imageUrl
        )
        if (!TextUtils.isEmpty(params.hashTag)) {
            ShareHelper.appendHashtags(params.hashTag!!)

        }
        ShareHelper.submitShareType(ShareType.TYPE_TWITTER.tag)
    }
}
