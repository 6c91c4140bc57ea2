/*
 * Shares the link through the Facebook API path with the optional hashtag, then reports the
 * Messenger share type. The share type is reported even when the link is empty.
 */
package com.lorrenia.quasato.share

import android.app.Activity
import android.text.TextUtils
import com.lorrenia.quasato.share.model.ShareParams
import com.lorrenia.quasato.share.model.ShareType

class ShareMessengerCallback(
    private val params: ShareParams,
    private val activity: Activity
) : ShareHelper.ShareLinkCallback {

    override fun onLinkResult(resultShareLink: String) {
        params.link = resultShareLink
        if (!TextUtils.isEmpty(params.link)) {
            ShareLauncher.shareFacebookLinkViaApi(
                activity,
                params.link!!,
                params.hashTag
            )
            // Hashtags are recorded only when a link was actually shared, because this check sits
            // inside the link branch.
            if (!TextUtils.isEmpty(params.hashTag)) {
                ShareHelper.appendHashtags(params.hashTag!!)
            }
        }
        ShareHelper.submitShareType(ShareType.TYPE_MESSENGER.tag)
    }
}
