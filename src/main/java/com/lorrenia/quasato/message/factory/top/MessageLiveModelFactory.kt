/*
 * Builds the model for a live message; it returns a new MessageLiveModel on each call and never
 * reads the bean.
 */
package com.lorrenia.quasato.message.factory.top

import com.lorrenia.quasato.message.bean.MessageItemBean
import com.lorrenia.quasato.message.factory.base.MessageModelFactory
import com.lorrenia.quasato.message.model.base.BaseModel
import com.lorrenia.quasato.message.model.top.MessageLiveModel

class MessageLiveModelFactory : MessageModelFactory {
    override fun create(bean: MessageItemBean): BaseModel {
        return MessageLiveModel()
    }
}
