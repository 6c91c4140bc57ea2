package com.lorrenia.quasato.message.bean

import com.google.gson.annotations.SerializedName
import com.lorrenia.quasato.message.model.base.BaseModel
import com.lorrenia.quasato.user.model.UserModel

/**
 * One page of a message list; [callback] is the address of the next page, empty on the last.
 * [topList] holds the messages pinned above the list (rooms live now), [userList] the users
 * recommended under it, [visitorList] the visitors of the visitor page.
 */
class MessageResponseBean {
    @SerializedName("callback")
    var callback: String? = null

    @SerializedName("message_list")
    var messageList: MutableList<MessageItemBean>? = null

    @SerializedName("top_list")
    var topList: List<MessageItemBean>? = null

    @SerializedName("user_list")
    var userList: List<UserModel>? = null

    /** The visitor page's rows, made by its presenter from the page (not sent as such). */
    @Transient
    var visitorList: List<BaseModel>? = null

    /** A page with nothing to show (and so nothing worth caching). */
    fun isEmpty(): Boolean = messageList.isNullOrEmpty() && topList.isNullOrEmpty() &&
            userList.isNullOrEmpty() && visitorList.isNullOrEmpty()
}
