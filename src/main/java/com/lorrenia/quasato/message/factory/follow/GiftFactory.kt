/*
 * Builds a gift message model and picks the multi-gift form when the bean refers to several
 * objects.
 */
package com.lorrenia.quasato.message.factory.follow

import com.lorrenia.quasato.message.bean.MessageItemBean
import com.lorrenia.quasato.message.factory.base.MessageModelFactory
import com.lorrenia.quasato.message.model.base.BaseModel
import com.lorrenia.quasato.message.model.follow.MultiGiftModel
import com.lorrenia.quasato.message.model.follow.SingleGiftModel

class GiftFactory : MessageModelFactory {
    override fun create(bean: MessageItemBean): BaseModel {
        // Two or more objectIds give MultiGiftModel; one id or an empty list gives
        // SingleGiftModel.
        return if (bean.objectIds.size >= 2) MultiGiftModel() else SingleGiftModel()
    }
}
