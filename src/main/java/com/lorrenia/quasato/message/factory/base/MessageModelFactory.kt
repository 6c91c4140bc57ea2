/*
 * Turns one raw message item bean into its display model.
 */
package com.lorrenia.quasato.message.factory.base

import com.lorrenia.quasato.message.bean.MessageItemBean
import com.lorrenia.quasato.message.model.base.BaseModel

interface MessageModelFactory {
    fun create(bean: MessageItemBean): BaseModel
}
