/*
 * Resolves the final share link from a short-link request and forwards it to the wrapped callback.
 * An empty short link, a server error and a network error all fall back to the default link.
 */
package com.lorrenia.quasato.share

import com.lorrenia.framework.network.kit.ApiSubscriber
import com.lorrenia.quasato.share.model.ShareShortLink
import kotlin.jvm.internal.Ref

/**
 * 处理短链获取结果，生成最终分享链接
 */
class ShareShortLinkCallback(
    private val callback: ShareHelper.ShareLinkCallback,
    private val defaultLink: Ref.ObjectRef<String>
) : ApiSubscriber<ShareShortLink>() {

    override fun onFinish() {
        // no-op
    }

    override fun onData(model: ShareShortLink) {
        onShortLinkResult(model)
    }

    fun onShortLinkResult(model: ShareShortLink) {
        // A null and an empty short link both fall back, so the later let always sees a non-empty
        // value.
        if (model.shortLink.isNullOrEmpty()) {
            callback.onLinkResult(defaultLink.element)
            return
        }
        model.shortLink?.let { shorted ->
            callback.onLinkResult(shorted)
        }
    }

    override fun showError(i: Int, s: String?) {
        callback.onLinkResult(defaultLink.element)
    }

    override fun onNetworkError() {
        callback.onLinkResult(defaultLink.element)
    }
}
