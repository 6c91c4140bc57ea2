package com.lorrenia.chatlib.bean.message

import io.rong.message.ImageMessage

/**
 * A picture message that knows the picture's size, so that its cell is laid out before the picture loads.
 */
class ImageMessageSelf : ImageMessage() {
    @JvmField
    var width: Int? = null
    @JvmField
    var height: Int? = null
}
