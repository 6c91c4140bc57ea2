/*
 * Adds a display image, taken from the bean's cover, to a model that redirects to a tweet.
 */
package com.lorrenia.quasato.message.model.base

import com.lorrenia.quasato.message.bean.MessageItemBean

abstract class BaseTweetImageMessageModel : BaseTweetMessageModel() {

    /** 显示的图片 */
    @JvmField
    var image: String? = ""

    override fun convertFromMessageBean(messageBean: MessageItemBean) {
        super.convertFromMessageBean(messageBean)
        this.image = messageBean.cover
    }
}
