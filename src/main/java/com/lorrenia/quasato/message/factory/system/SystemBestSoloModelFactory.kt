/*
 * Produces the model for a best solo system message by returning a new SystemEnterBestSoloModel on
 * each call, whatever the bean contains.
 */
package com.lorrenia.quasato.message.factory.system

import com.lorrenia.quasato.message.bean.MessageItemBean
import com.lorrenia.quasato.message.factory.base.MessageModelFactory
import com.lorrenia.quasato.message.model.base.BaseModel
import com.lorrenia.quasato.message.model.system.SystemEnterBestSoloModel

class SystemBestSoloModelFactory : MessageModelFactory {
    override fun create(bean: MessageItemBean): BaseModel {
        return SystemEnterBestSoloModel()
    }
}
