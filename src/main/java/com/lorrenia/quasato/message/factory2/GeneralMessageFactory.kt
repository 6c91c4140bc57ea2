/*
 * Builds a new GeneralMessageModel on every call without reading the bean, so every message routed
 * here gets the same generic model.
 */
package com.lorrenia.quasato.message.factory2

import com.lorrenia.quasato.message.bean.MessageItemBean
import com.lorrenia.quasato.message.factory.base.MessageModelFactory
import com.lorrenia.quasato.message.model.GeneralMessageModel
import com.lorrenia.quasato.message.model.base.BaseModel

class GeneralMessageFactory : MessageModelFactory {
    override fun create(bean: MessageItemBean): BaseModel {
        return GeneralMessageModel()
    }
}
