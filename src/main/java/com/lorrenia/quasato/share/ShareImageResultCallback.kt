/*
 * Observer that posts a ShareImageResultEvent carrying the constructor payload on RxBus on
 * success. Completion and errors are ignored, so failures post nothing.
 */
package com.lorrenia.quasato.share

import com.lorrenia.framework.network.converter.EmptyResponse
import com.lorrenia.framework.utils.rx.BaseObserver
import com.lorrenia.framework.utils.rx.RxBus
import com.lorrenia.quasato.share.model.ShareImageResultEvent

class ShareImageResultCallback(private val payload: String) : BaseObserver<EmptyResponse>() {
    override fun onComplete() {}

    override fun onSuccess(noBodyEntity: EmptyResponse) {
        RxBus.getInstance().post(ShareImageResultEvent(payload))
    }

    override fun onError(e: Throwable) {}
}
