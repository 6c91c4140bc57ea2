/*
 * Maps a message bean to a new FollowUserModel on every call; the bean is not read, so every
 * message routed here gets the same model.
 */
package com.lorrenia.quasato.message.factory.follow

import com.lorrenia.quasato.message.bean.MessageItemBean
import com.lorrenia.quasato.message.factory.base.MessageModelFactory
import com.lorrenia.quasato.message.model.base.BaseModel
import com.lorrenia.quasato.message.model.follow.FollowUserModel

class FollowUserFactory : MessageModelFactory {
    override fun create(bean: MessageItemBean): BaseModel {
        return FollowUserModel()
    }
}
