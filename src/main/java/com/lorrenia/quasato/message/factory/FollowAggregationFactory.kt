package com.lorrenia.quasato.message.factory

import com.lorrenia.quasato.message.bean.MessageItemBean
import com.lorrenia.quasato.message.factory.base.MessageModelFactory
import com.lorrenia.quasato.message.model.base.BaseModel
import com.lorrenia.quasato.message.model.me.MultiFollowAggregationModel
import com.lorrenia.quasato.message.model.me.SingleFollowAggregationModel

/**
 * New followers gathered in one message: one follower gets the row with a follow-back button,
 * several get the row of avatars.
 */
class FollowAggregationFactory : MessageModelFactory {
    override fun create(bean: MessageItemBean): BaseModel =
        if ((bean.messageUserBeanList?.size ?: 0) > 1) MultiFollowAggregationModel() else SingleFollowAggregationModel()
}
