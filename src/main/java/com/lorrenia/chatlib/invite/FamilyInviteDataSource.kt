/*
 * Supplies pages of family invites to the generic list machinery. The first load asks the API for
 * a page size of 20, and each later load follows the url it is handed; extra args are ignored.
 */
package com.lorrenia.chatlib.invite

import com.lorrenia.chatlib.bean.FamilyInviteInfoBean
import com.lorrenia.chatlib.network.ChatApiHolder
import com.lorrenia.quasato.general.list.DataSource
import com.lorrenia.quasato.general.list.PageResponse
import io.reactivex.Observable

class FamilyInviteDataSource : DataSource<FamilyInviteInfoBean> {
    override fun fetch(
        isFirst: Boolean,
        url: String?,
        vararg args: Any
    ): Observable<PageResponse<FamilyInviteInfoBean>> {
        return if (isFirst) ChatApiHolder.API.getInviteListFirst(20)
        else ChatApiHolder.API.getInviteListPage(url)
    }
}
