package com.lorrenia.quasato.message.bean

import com.google.gson.annotations.SerializedName

/**
 * The last message of each message kind, for the summary rows of the notification tab.
 */
class MessageAggregationResponseBean {
    @SerializedName("list")
    var list: List<MessageNotificationBean>? = null
}
