/*
 * Builds the model for a free gift system message: create ignores the bean's fields and returns a
 * new FreeGiftModel on every call.
 */
package com.lorrenia.quasato.message.factory.system

import com.lorrenia.quasato.message.bean.MessageItemBean
import com.lorrenia.quasato.message.factory.base.MessageModelFactory
import com.lorrenia.quasato.message.model.base.BaseModel
import com.lorrenia.quasato.message.model.system.FreeGiftModel

class FreeGiftModelFactory : MessageModelFactory {
    override fun create(bean: MessageItemBean): BaseModel {
        return FreeGiftModel()
    }
}
