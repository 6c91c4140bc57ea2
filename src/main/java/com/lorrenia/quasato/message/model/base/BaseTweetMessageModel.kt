/*
 * Models whose messages redirect to a tweet; they store the bean's redirect URL as actionUrl after
 * the base fields are copied.
 */
package com.lorrenia.quasato.message.model.base

import com.lorrenia.quasato.message.bean.MessageItemBean

/**
 *
 * 会跳转到 tweet 的消息
 *
 */
abstract class BaseTweetMessageModel : BaseModel() {

    /** 跳转的链接 */
    @JvmField
    var actionUrl: String? = ""

    override fun convertFromMessageBean(messageBean: MessageItemBean) {
        super.convertFromMessageBean(messageBean)
        this.actionUrl = messageBean.redirectUrl
    }
}
