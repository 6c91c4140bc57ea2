package com.lorrenia.quasato.contentclassify.atuser

import com.lorrenia.baserecord.model.AtUserRecordModel
import com.lorrenia.quasato.contentclassify.atuser.data.AtUserSearchSource
import com.lorrenia.quasato.general.list.ListPresenter
import com.lorrenia.quasato.user.model.BaseUserModel

class AtUserSearchList : ListPresenter<BaseUserModel, SearchAtUserView>(
        repository = AtUserSearchSource(),
        mapper = { s -> toAtUserRecord(s) },
        plugCache = null) {
    companion object {
        /**
         * Shared by every instance and read on each mapping, so set it before results are mapped.
         */
        var prefix = ""

        /**
         * Same fields as the top-level mapper, except that prefix fills the fourth field.
         */
        fun toAtUserRecord(user: BaseUserModel): AtUserRecordModel = AtUserRecordModel(
                user.hashCode().toLong(),
                user.userID,
                user.stageName ?: "",
                prefix,
                user.avatar)
    }

    fun findAtUserById(id: String?): AtUserRecordModel? =
            dataCache.find { it is AtUserRecordModel && it.id == id } as AtUserRecordModel?
}
