/*
 * List presenter for picking a user to mention: each loaded user is mapped to a record, and cached
 * at-users are merged into the result.
 */
package com.lorrenia.quasato.contentclassify.atuser

import com.lorrenia.baserecord.model.AtUserRecordModel
import com.lorrenia.quasato.contentclassify.atuser.data.AtUserListRepository
import com.lorrenia.quasato.general.list.ListPresenter
import com.lorrenia.quasato.hashtag.AtUserCache
import com.lorrenia.quasato.hashtag.AtUserModel
import com.lorrenia.quasato.user.model.BaseUserModel

class AtUserList : ListPresenter<BaseUserModel, RecommendAtUserView>(
        dataSource = AtUserListRepository(),
        transform = { s -> toAtUserRecord(s) },
        merger = { data, canLoadMore -> mergeHashtags(data, canLoadMore) }) {
    companion object {
        /**
         * Drops records whose id is a cached user id, then puts the cached users first only while
         * more can load. For cache [u1] and data [u1, u2], the result is [cached u1, u2] with more
         * to load, otherwise [u2]. A null cache returns data unchanged.
         */
        fun mergeHashtags(data: List<Any>, canLoadMore: Boolean): List<Any> {
            val atUsers = AtUserCache.getAtUsers() ?: return data
            val userIds = atUsers.mapNotNull { it.userId }
            val atUserModels = data.filter {
                !(it is AtUserRecordModel && userIds.contains(it.id))
            }
            if (canLoadMore) {
                return atUserModels.toMutableList().also {
                    it.addAll(0, hashtagsToAtUsers(atUsers))
                }
            }
            return atUserModels
        }

        /**
         * Each record takes the cached model's hash as its numeric id, an empty name for a null
         * name, and a null fourth argument.
         */
        private fun hashtagsToAtUsers(list: List<AtUserModel>): List<Any> = list.map {
            AtUserRecordModel(
                    it.hashCode().toLong(),
                    it.userId,
                    it.userName ?: "",
                    null,
                    it.avatar)

        }

    }

    // Returns the first loaded record with this id, or null.
    fun findAtUserById(id: String?): AtUserRecordModel? =
            dataCache.find { it is AtUserRecordModel && it.id == id } as AtUserRecordModel?
}
