/*
 * Stores the resolved link and passes the boolean flag, the activity and the params to
 * ShareLauncher.shareToFriends. No share type is reported here.
 */
package com.lorrenia.quasato.share

import android.app.Activity
import com.lorrenia.quasato.share.model.ShareParams

class ShareWithFlagCallback(
        private val params: ShareParams,
        private val flag: Boolean,
        private val activity: Activity
) : ShareHelper.ShareLinkCallback {

    override fun onLinkResult(resultShareLink: String) {
        params.link = resultShareLink
        ShareLauncher.shareToFriends(
                flag,
                activity,
                params
        )
    }
}
