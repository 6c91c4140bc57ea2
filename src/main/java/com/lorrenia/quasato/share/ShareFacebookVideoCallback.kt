/*
 * Launches Facebook video sharing with the full params and reports the share type, but only when a
 * video URL is present. Without one, nothing is launched or reported.
 */
package com.lorrenia.quasato.share

import android.app.Activity
import android.text.TextUtils
import com.lorrenia.quasato.share.model.ShareParams
import com.lorrenia.quasato.share.model.ShareType

class ShareFacebookVideoCallback(
    private val params: ShareParams,
    private val activity: Activity
) : ShareHelper.ShareLinkCallback {

    override fun onLinkResult(resultShareLink: String) {
        // The link must be set before launching, because the launcher receives the whole params
        // object.
        params.link = resultShareLink
        if (!TextUtils.isEmpty(params.videoUrl)) {
            ShareLauncher.shareToFacebookVideo(
                activity,
                params
            )
            ShareHelper.submitShareType(ShareType.TYPE_FACEBOOK_VIDEO.tag)
        }
    }
}
