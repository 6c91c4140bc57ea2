/*
 * Reports Rong image send progress on the app's RxBus. The message is posted, wrapped, both when
 * it is attached and when it is sent, and failures go to SendErrorHandler.
 */
package com.lorrenia.chatlib.callback

import com.lorrenia.chatlib.event.RongMessageWrapper
import com.lorrenia.framework.utils.rx.RxBus
import io.rong.imlib.RongIMClient
import io.rong.imlib.model.Message

class ImageSendCallback : RongIMClient.SendImageMessageCallback() {
    override fun onAttached(message: Message?) {
        message?.let { RxBus.getInstance().post(RongMessageWrapper(it)) }
    }

    override fun onSuccess(message: Message?) {
        message?.let { RxBus.getInstance().post(RongMessageWrapper(it)) }
    }

    /**
     * Upload progress is ignored, so listeners see only the attached state and the final state.
     */
    override fun onProgress(message: Message?, progress: Int) {}

    override fun onError(message: Message?, errorCode: RongIMClient.ErrorCode?) {
        message?.let { failedMessage -> errorCode?.let { code -> SendErrorHandler.handleSendError(failedMessage, code) } }
    }
}
