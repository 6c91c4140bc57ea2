/*
 * Implements MessageModelFactory: each create call returns a new ReceiveGiftModel made with no
 * arguments, and nothing in the bean is read.
 */
package com.lorrenia.quasato.message.factory

import com.lorrenia.quasato.message.bean.MessageItemBean
import com.lorrenia.quasato.message.factory.base.MessageModelFactory
import com.lorrenia.quasato.message.model.base.BaseModel
import com.lorrenia.quasato.message.model.me.ReceiveGiftModel

class ReceiveGiftFactory : MessageModelFactory {
    override fun create(bean: MessageItemBean): BaseModel = ReceiveGiftModel()
}
