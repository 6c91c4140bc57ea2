/*
 * Does the same bus reporting as the image callback, but for ordinary sends. Attached and
 * successful messages are posted as RongMessageWrapper, and errors go to SendErrorHandler.
 */
package com.lorrenia.chatlib.callback

import com.lorrenia.chatlib.event.RongMessageWrapper
import com.lorrenia.framework.utils.rx.RxBus
import io.rong.imlib.IRongCallback
import io.rong.imlib.RongIMClient
import io.rong.imlib.model.Message

/**
 * Rong SDK 发送消息的回调。
 */
class MessageSendCallback : IRongCallback.ISendMessageCallback {
    override fun onAttached(message: Message?) {
        message?.let { RxBus.getInstance().post(RongMessageWrapper(it)) }
    }

    override fun onSuccess(message: Message?) {
        message?.let { RxBus.getInstance().post(RongMessageWrapper(it)) }
    }

    override fun onError(message: Message?, errorCode: RongIMClient.ErrorCode?) {
        // Nothing is reported when either the message or the error code is null.
        message?.let { failedMessage -> errorCode?.let { code -> SendErrorHandler.handleSendError(failedMessage, code) } }

    }
}
