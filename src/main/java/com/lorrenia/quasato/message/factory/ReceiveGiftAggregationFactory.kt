/*
 * Implements MessageModelFactory: create builds a fresh ReceiveGiftAggregationModel with no
 * arguments on each call and does not look at the bean passed in.
 */
package com.lorrenia.quasato.message.factory

import com.lorrenia.quasato.message.bean.MessageItemBean
import com.lorrenia.quasato.message.factory.base.MessageModelFactory
import com.lorrenia.quasato.message.model.base.BaseModel
import com.lorrenia.quasato.message.model.me.ReceiveGiftAggregationModel

class ReceiveGiftAggregationFactory : MessageModelFactory {
    override fun create(bean: MessageItemBean): BaseModel = ReceiveGiftAggregationModel()
}
