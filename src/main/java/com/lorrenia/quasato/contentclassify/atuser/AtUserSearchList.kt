/*
 * Search presenter for mention candidates: it pages matching users and turns each into a record
 * tagged with the shared prefix.
 */
package com.lorrenia.quasato.contentclassify.atuser

import com.lorrenia.baserecord.model.AtUserRecordModel
import com.lorrenia.quasato.contentclassify.atuser.data.AtUserSearchSource
import com.lorrenia.quasato.general.list.ListPresenter
import com.lorrenia.quasato.user.model.BaseUserModel

class AtUserSearchList : ListPresenter<BaseUserModel, SearchAtUserView>(
        dataSource = AtUserSearchSource(),
        transform = { s -> toAtUserRecord(s) },
        merger = null) {
    companion object {
        /**
         * Shared by every instance; each record takes the value current when it is built, so set
         * it before the search.
         */
        var prefix = ""

        fun toAtUserRecord(user: BaseUserModel): AtUserRecordModel = AtUserRecordModel(
                user.hashCode().toLong(),
                user.userID,
                user.stageName ?: "",
                prefix,
                user.avatar)
    }

    /**
     * args as AtUserSearchSource reads them: the name, whether to search all users, the page.
     */
    fun requestSearch(isReload: Boolean, content: String, searchAll: Boolean, page: Int) =
            requestData(isReload, content, searchAll, page)

    // First loaded record with this id, or null when there is none or the list is empty.
    fun findAtUserById(id: String?): AtUserRecordModel? =
            dataCache.find { it is AtUserRecordModel && it.id == id } as AtUserRecordModel?
}
