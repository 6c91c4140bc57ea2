/*
 * Launches YouTube sharing with the full params only when a video URL is present. The YouTube
 * share type is reported even when nothing is launched, unlike the Facebook video path.
 */
package com.lorrenia.quasato.share

import android.app.Activity
import android.text.TextUtils
import com.lorrenia.quasato.share.model.ShareParams
import com.lorrenia.quasato.share.model.ShareType

class ShareYoutubeCallback(
    private val params: ShareParams,
    private val activity: Activity
) : ShareHelper.ShareLinkCallback {

    override fun onLinkResult(resultShareLink: String) {
        params.link = resultShareLink
        if (!TextUtils.isEmpty(params.videoUrl)) {
            ShareLauncher.shareToYoutube(
                activity,
                params
            )
        }
        ShareHelper.submitShareType(ShareType.TYPE_YOUTUBE.tag)
    }
}
