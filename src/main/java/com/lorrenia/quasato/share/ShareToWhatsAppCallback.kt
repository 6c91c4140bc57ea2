/*
 * Builds a text body from the title, content and link, then picks one WhatsApp share path. The
 * first choice is attached files, then a watermarked image when the APK conditions hold, then an
 * image URL, and last plain text. Hashtags and the WhatsApp share type are recorded after any
 * path.
 */
package com.lorrenia.quasato.share

import android.app.Activity
import android.text.TextUtils
import com.lorrenia.framework.utils.CollectionUtils
import com.lorrenia.quasato.growth.purse.RewardTaskManager
import com.lorrenia.quasato.share.model.ShareParams
import com.lorrenia.quasato.share.model.ShareType

class ShareToWhatsAppCallback(
    private val params: ShareParams,
    private val activity: Activity
) : ShareHelper.ShareLinkCallback {

    override fun onLinkResult(resultShareLink: String) {
        params.link = resultShareLink
        val content = StringBuilder()
        params.title.takeIf { it != null }?.let { content.append(it).append("\n") }
        params.content.takeIf { it != null }?.let { content.append(it).append("\n") }
        params.link.takeIf { it != null }?.let { content.append(it) }
        // File paths come from the params extras under "extra_key_files_path". A missing extras
        // bundle gives null, which counts as empty.
        val files: List<String>? = params.extra?.getStringArrayList("extra_key_files_path")
        // A non-empty file list takes priority over every image option, so imageUrl is ignored
        // when files are attached.
        if (!CollectionUtils.isEmpty(files)) {
            ShareLauncher.shareFilesToWhatsApp(
                activity,
                content.toString(),
                files!!.toList()
            )
        } else {
            // All three checks must pass: the params ask for the APK, an APK has been downloaded,
            // and the region is allowed. In this branch imageUrl is passed as-is and may be null.
            if (params.withApk && ShareApkUpdater.hasDownloadedApk() && RewardTaskManager.isRegionAllowed()) {
                ShareLauncher.shareImageWithWatermarkToWhatsApp(
                    activity,
                    content.toString(),
                    params.imageUrl
                )
            } else {
                if (!TextUtils.isEmpty(params.imageUrl)) {
                    ShareLauncher.shareImageUrlToWhatsApp(
                        activity,
                        content.toString(),
                        params.imageUrl!!
                    )
                } else {
                    // Text-only share, used when there are no files, the watermark conditions fail
                    // and imageUrl is null or empty.
                    ShareLauncher.shareToWhatsApp(
                        activity,
                        content.toString()
                    )
                }
            }
        }
        if (!TextUtils.isEmpty(params.hashTag)) {
            ShareHelper.appendHashtags(params.hashTag!!)
        }
        ShareHelper.submitShareType(ShareType.TYPE_WHATSAPP.tag)
    }
}
