/*
 * Builds the model for a song on trending message: the bean is never read, and every call returns
 * a fresh SongOnTrendingModel instance.
 */
package com.lorrenia.quasato.message.factory.system

import com.lorrenia.quasato.message.bean.MessageItemBean
import com.lorrenia.quasato.message.factory.base.MessageModelFactory
import com.lorrenia.quasato.message.model.base.BaseModel
import com.lorrenia.quasato.message.model.system.SongOnTrendingModel

class SongOnTrendingModelFactory : MessageModelFactory {
    override fun create(bean: MessageItemBean): BaseModel {
        return SongOnTrendingModel()
    }
}
