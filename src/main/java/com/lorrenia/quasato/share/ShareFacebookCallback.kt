/*
 * Stores the resolved link, opens the Facebook share dialog when the link is non-empty, records
 * hashtags and reports the Facebook share type. Hashtags and the share type are recorded even when
 * the dialog is not shown.
 */
package com.lorrenia.quasato.share

import android.app.Activity
import android.text.TextUtils
import com.lorrenia.quasato.share.model.ShareParams
import com.lorrenia.quasato.share.model.ShareType
import java.util.regex.Pattern

class ShareFacebookCallback(
        private val params: ShareParams,
        private val activity: Activity
) : ShareHelper.ShareLinkCallback {

    override fun onLinkResult(resultShareLink: String) {
        params.link = resultShareLink
        if (!TextUtils.isEmpty(params.link)) {
            ShareLauncher.shareFacebookLinkViaDialog(
                    activity,
                    params.link!!,
                    params.hashTag
            )
        }
        // A hashtag string without a space is recorded whole. With a space, only the part after
        // the first space is recorded, so "#a #b #c" records "#b #c".
        if (!TextUtils.isEmpty(params.hashTag)) {
            if (!params.hashTag!!.contains(" ")) {
                ShareHelper.appendHashtags(params.hashTag!!)
            } else {
                val pattern = Pattern.compile(" ")
                val str = params.hashTag!!.split(pattern, 2)
                // A string with a space always splits into two parts here, because the limit is 2.
                if (str.size >= 2) {
                    ShareHelper.appendHashtags(str[1])
                }
            }
        }
        ShareHelper.submitShareType(ShareType.TYPE_FACEBOOK.tag)
    }
}
