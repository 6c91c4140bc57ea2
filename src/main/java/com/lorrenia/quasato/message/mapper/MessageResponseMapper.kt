package com.lorrenia.quasato.message.mapper

import com.lorrenia.quasato.message.bean.MessageResponseBean
import io.reactivex.functions.Function

/**
 * Makes a message page safe to page on: a blank next-page address becomes null, so that the last
 * page reads as the last.
 */
class MessageResponseMapper : Function<MessageResponseBean, MessageResponseBean> {
    override fun apply(response: MessageResponseBean): MessageResponseBean {
        if (response.callback.isNullOrBlank()) {
            response.callback = null
        }
        return response
    }
}
