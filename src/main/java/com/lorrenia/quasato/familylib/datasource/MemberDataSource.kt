/*
 * Loads family members page by page and maps each response into adapter rows. The first request
 * sorts by the sortId of a FamilyMemberSortBean passed as the first extra argument, and later
 * requests follow the url. The first page stores the viewer's role in selfRole, and every page
 * pushes that value to FamilyMembersFragment.
 */
package com.lorrenia.quasato.familylib.datasource

import com.lorrenia.quasato.familylib.adapter2.MemberAdapter.MemberModel
import com.lorrenia.quasato.familylib.adapter2.MessageTipsAdapter.TipsModel
import com.lorrenia.quasato.familylib.bean.FamilyMemberSortBean
import com.lorrenia.quasato.familylib.network.FamilyApiClient
import com.lorrenia.quasato.familylib.ui.FamilyMembersFragment
import com.lorrenia.quasato.general.list.DataSource
import com.lorrenia.quasato.general.list.PageResponse
import io.reactivex.Observable

class MemberDataSource(private val familyId: String, private val showInviteEntry : Boolean) : DataSource<Any> {

    var selfRole: Int? = null

    override fun fetch(isFirst: Boolean, url: String?, vararg args: Any): Observable<PageResponse<Any>> {
        // Any other argument type, or no argument, leaves sortId null.
        val sortId = args.getOrNull(0)?.let {
            if (it is FamilyMemberSortBean) it.sortId else null
        }

        return if (isFirst) {
            FamilyApiClient.API.getFamilyMembers(familyId, sortId)
        } else {
            FamilyApiClient.API.getFamilyMembersNext(url ?: "")
        }.map {
            val pageModel = PageResponse<Any>()
            val list = mutableListOf<Any>()
            val items = it.items ?: listOf()
            if(isFirst){
                // Only the first page sets selfRole; later pages report the stored value again.
                selfRole = it.selfRole
                // the tips item is only offered to roles 30, 10 and 20
                if (it.selfRole == 30 || it.selfRole == 10 || it.selfRole == 20) {
                    // The tips row is added only when showInviteEntry is false.
                    if(!isShowInviteEntry()) {
                        list.add(TipsModel())
                    }
                }
            }
            FamilyMembersFragment.updateSelfRole(selfRole)
            list.addAll(items.map(::MemberModel))
            pageModel.items = list
            pageModel.callback = it.callback
            pageModel
        }
    }

    fun isShowInviteEntry() = showInviteEntry
}
