/*
 * Stores the resolved share link on the params and copies it to the clipboard, labelled with the
 * app name and preceded by a line of text, then shows a confirmation toast. When the link is null
 * or empty, nothing is copied and no toast appears.
 */
package com.lorrenia.quasato.share

import com.lorrenia.framework.utils.ResourceUtils
import com.lorrenia.framework.utils.ToastUtils
import com.lorrenia.quasato.R
import com.lorrenia.quasato.share.model.ShareParams

class CopyLinkCallback(
    private val params: ShareParams
) : ShareHelper.ShareLinkCallback {

    override fun onLinkResult(resultShareLink: String) {
        params.link = resultShareLink
        // The title wins over the content. With title "" and content "Hi", the clipboard gets
        // "Hi", a newline, then the link. When both are null or empty, only the link is copied.
        val text = if (params.title.isNullOrEmpty()) params.content else params.title
        if (!params.link.isNullOrEmpty()) {
            if (text.isNullOrEmpty()) {
                ResourceUtils.copyToClipboard(
                    ResourceUtils.getString(R.string.app_name),
                    String.format("%s", params.link)
                )
            } else {
                ResourceUtils.copyToClipboard(
                    ResourceUtils.getString(R.string.app_name),
                    String.format("%s\n%s", text, params.link)
                )
            }
            ToastUtils.showToast(ResourceUtils.getString(R.string.tip_copy_link))
        }
    }
}
