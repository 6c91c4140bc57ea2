/*
 * Stores the resolved link on the params and passes the params to ShareLauncher.shareToBackend. No
 * share type is reported here.
 */
package com.lorrenia.quasato.share

import com.lorrenia.quasato.share.model.ShareParams

class ShareParamsCallback(
    private val params: ShareParams
) : ShareHelper.ShareLinkCallback {

    override fun onLinkResult(resultShareLink: String) {
        params.link = resultShareLink
        ShareLauncher.shareToBackend(params)
    }
}
