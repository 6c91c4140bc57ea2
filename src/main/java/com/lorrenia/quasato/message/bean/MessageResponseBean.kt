package com.lorrenia.quasato.message.bean

import com.google.gson.annotations.SerializedName

/**
 * One page of a message list; [callback] is the address of the next page, empty on the last.
 */
class MessageResponseBean {
    @SerializedName("callback")
    var callback: String? = null
}
