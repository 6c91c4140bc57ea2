/*
 * Observer that posts a ShareDetailEvent carrying the constructor payload on RxBus when the
 * request succeeds. Completion and errors are ignored, so a failed request posts nothing.
 */
package com.lorrenia.quasato.share

import com.lorrenia.framework.network.converter.EmptyResponse
import com.lorrenia.framework.utils.rx.BaseObserver
import com.lorrenia.framework.utils.rx.RxBus
import com.lorrenia.quasato.detail.event.ShareDetailEvent

class ShareDetailEventCallback(private val payload: String) :
    BaseObserver<EmptyResponse>() {
    override fun onComplete() {
    }

    override fun onSuccess(noBodyEntity: EmptyResponse) {
        RxBus.getInstance().post(ShareDetailEvent(payload));
    }

    override fun onError(e: Throwable) {
    }
}
