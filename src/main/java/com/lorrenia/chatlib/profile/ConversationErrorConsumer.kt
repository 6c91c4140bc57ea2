/*
 * Error handler for the session lookup stream: it prints the throwable's stack trace and swallows
 * it.
 */
package com.lorrenia.chatlib.profile

import io.reactivex.functions.Consumer

/**
 * 获取Conversation 的异常处理
 *
 */
object ConversationErrorConsumer : Consumer<Throwable> {

    override fun accept(t: Throwable) {
        logError(t)
    }

    private fun logError(it: Throwable) {
        it.printStackTrace()
    }


}
