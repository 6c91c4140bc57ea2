/*
 * Shares to Instagram in one of two ways: the full params when a video or audio URL is present,
 * otherwise only the image. The Instagram share type is reported in every case, even when no media
 * is present and nothing is launched.
 */
package com.lorrenia.quasato.share

import android.app.Activity
import android.text.TextUtils
import com.lorrenia.glidesdk.model.url.GlideUrlBuilder
import com.lorrenia.quasato.share.model.ShareParams
import com.lorrenia.quasato.share.model.ShareType

class ShareInstagramCallback(
    private val params: ShareParams,
    private val activity: Activity
) : ShareHelper.ShareLinkCallback {

    override fun onLinkResult(resultShareLink: String) {
        params.link = resultShareLink
        if (TextUtils.isEmpty(params.videoUrl) && TextUtils.isEmpty(params.audioUrl)) {
            if (!TextUtils.isEmpty(params.imageUrl)) {
                // The image URL is rebuilt through GlideUrlBuilder with the argument 1000 before
                // it is handed to the Instagram image share.
                val imageUrl = GlideUrlBuilder.build(
                    params.imageUrl!!,
                    1000
                )
                ShareLauncher.shareImageToInstagram(
                    activity,
                    imageUrl
                )
            }
        } else {
            ShareLauncher.shareToInstagram(activity, params)
        }
        ShareHelper.submitShareType(ShareType.TYPE_INSTAGRAM.tag)
    }
}
