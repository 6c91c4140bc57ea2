/*
 * Builds the model for a song top system message; the bean is not consulted and each call returns
 * a new SystemEnterSongTopModel.
 */
package com.lorrenia.quasato.message.factory.system

import com.lorrenia.quasato.message.bean.MessageItemBean
import com.lorrenia.quasato.message.factory.base.MessageModelFactory
import com.lorrenia.quasato.message.model.base.BaseModel
import com.lorrenia.quasato.message.model.system.SystemEnterSongTopModel

class SystemSongTopModelFactory : MessageModelFactory {
    override fun create(bean: MessageItemBean): BaseModel {
        return SystemEnterSongTopModel()
    }
}
