/*
 * Loads a group's live-stream list page by page and turns each item into a
 * GroupLiveAdapter.GroupLiveModel2 row for the list. A refresh calls the first-page endpoint and
 * stores the three entrance settings; later pages use pageToken and keep the stored values. After
 * each page, the stored values are pushed to ChatGroupLiveDialog.
 */
package com.lorrenia.chatlib.chat.presenter

import com.lorrenia.chatlib.chat.adapter.GroupLiveAdapter
import com.lorrenia.chatlib.group.detail.ChatGroupLiveDialog
import com.lorrenia.chatlib.network.ChatApiHolder
import com.lorrenia.quasato.general.list.DataSource
import com.lorrenia.quasato.general.list.PageResponse
import io.reactivex.Observable

class GroupLiveDataSource(
    private val groupId: String
) : DataSource<Any> {

    private var supportedLive: Boolean? = null
    private var showEntrance: Int? = null
    private var showEntranceMsg: String? = null

    override fun fetch(refresh: Boolean, pageToken: String?, vararg args: Any): Observable<PageResponse<Any>> = if (refresh) {
        ChatApiHolder.API.getChatGroupLiveList(groupId)
    } else {
        ChatApiHolder.API.getChatGroupLiveListNext(pageToken)
    }.map { response ->
        PageResponse<Any>().also { result ->
            if (refresh) {
                // Only a refresh writes these; a refresh response without liveListData sets all
                // three to null.
                supportedLive = response.liveListData?.supportedLive
                showEntrance = response.liveListData?.showEntrance
                showEntranceMsg = response.liveListData?.showEntranceMsg
            }
            // A missing list gives an empty page instead of an error.
            val list = response.liveListData?.items ?: ArrayList()
            result.items = ArrayList<Any>().apply {
                addAll(list.map { GroupLiveAdapter.GroupLiveModel2(it) })
            }
            result.callback = response.liveListData?.callback
            // These run on every page, next-page loads too; a null value skips its setter, so the
            // dialog keeps its previous setting.
            supportedLive?.let {
                ChatGroupLiveDialog.setLiveActive(it)
            }
            showEntrance?.let {
                ChatGroupLiveDialog.setLiveType(it)
            }
            showEntranceMsg?.let {
                ChatGroupLiveDialog.setGroupId(it)
            }
        }
    }
}
