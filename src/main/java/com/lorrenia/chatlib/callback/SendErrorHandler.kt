/*
 * Turns a Rong send failure into a status code and logs the error. It then posts the failed
 * message with that status and the raw error value on RxBus, so listeners can show why the send
 * failed.
 */
package com.lorrenia.chatlib.callback

import com.lorrenia.chatlib.event.RongMessageWrapper
import com.lorrenia.chatlib.utils.RongErrorLogger
import com.lorrenia.framework.utils.rx.RxBus
import io.rong.imlib.RongIMClient
import io.rong.imlib.model.Message

object SendErrorHandler {

    // 发送失败状态：1 普通错误，2 黑名单，3 不在群内，4 发送过频，5 内容超长
    @JvmStatic
    fun handleSendError(message: Message, errorCode: RongIMClient.ErrorCode) {
        // Starts as the generic failure. Each check below is independent, so any code not listed
        // keeps 1, and REJECTED_BY_BLACKLIST, for example, ends as 2.
        var status = 1
        if (errorCode == RongIMClient.ErrorCode.REJECTED_BY_BLACKLIST) {
            status = 2
        }
        if (errorCode == RongIMClient.ErrorCode.NOT_IN_GROUP) {
            status = 3
        }
        if (errorCode == RongIMClient.ErrorCode.MSG_SEND_OVERFREQUENCY) {
            status = 4
        }
        if (errorCode == RongIMClient.ErrorCode.RC_MSG_SIZE_OUT_OF_LIMIT) {
            status = 5
        }

        RongErrorLogger.logError(errorCode)
        RxBus.getInstance().post(RongMessageWrapper(message, status, errorCode.value))
    }
}
