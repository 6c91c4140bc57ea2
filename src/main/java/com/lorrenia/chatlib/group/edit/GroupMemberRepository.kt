/*
 * Fetches a group's members by id from the chat API, with the network schedulers already applied.
 */
package com.lorrenia.chatlib.group.edit

import com.lorrenia.chatlib.bean.GroupMemberList
import com.lorrenia.chatlib.network.ChatApiHolder
import com.lorrenia.framework.utils.rx.RxCache
import io.reactivex.Observable

class GroupMemberRepository {
    fun fetchGroupMembers(groupId: String?): Observable<GroupMemberList> {
        return ChatApiHolder.API.getGroupMembers(groupId)
                .compose(RxCache.applyNetworkSchedulers())
    }
}
