/*
 * Stores the resolved link and passes the title, content, link and image URL separately to the
 * generic text share. No share type is reported.
 */
package com.lorrenia.quasato.share

import android.app.Activity
import com.lorrenia.quasato.share.model.ShareParams

class ShareWebCallback(
    private val params: ShareParams,
    private val activity: Activity
) : ShareHelper.ShareLinkCallback {

    override fun onLinkResult(resultShareLink: String) {
        params.link = resultShareLink
        ShareLauncher.shareTextWithTitle(
            activity,
            params.title,
            params.content,
            params.link,
            params.imageUrl
        )
    }
}
