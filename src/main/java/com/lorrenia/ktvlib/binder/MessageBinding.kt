/*
 * Declares the contract for binders that prepare a chat message before display.
 */
package com.lorrenia.ktvlib.binder

import com.lorrenia.quasato.online.bean.MessageBaseBean

interface MessageBinding {
    fun bind(msgBean: MessageBaseBean)
}
