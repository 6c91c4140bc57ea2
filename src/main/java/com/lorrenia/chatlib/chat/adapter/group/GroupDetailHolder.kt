package com.lorrenia.chatlib.chat.adapter.group

import com.lorrenia.quasato.chatinterfacelib.bean.GroupDetailBean

/**
 * The card of the group at the top of a group chat: the group's detail as last loaded.
 */
class GroupDetailHolder(@JvmField var groupDetail: GroupDetailBean?) {
    fun update(detail: GroupDetailBean?) {
        groupDetail = detail
    }
}
