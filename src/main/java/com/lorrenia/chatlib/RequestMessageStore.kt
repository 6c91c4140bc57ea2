/*
 * Stores RequestMessageEntity rows through the session's RequestMessageEntityDao, mostly scoped by
 * owner IM id and ordered newest-first by timestamp. Callers share one instance obtained from
 * getInstance. saveMessages is the main write path: it merges incoming messages with stored ones
 * by key, keeps the newer timestamp per key, saves in one transaction, then trims the owner's rows
 * to the newest maxMessageCount. The other methods query rows, flag them read or delete them
 * directly.
 */
package com.lorrenia.chatlib

import com.lorrenia.framework.database.DaoProvider
import com.lorrenia.framework.utils.ext.isNullOrEmpty
import com.lorrenia.quasato.RequestMessageEntity
import com.lorrenia.quasato.RequestMessageEntityDao
import io.reactivex.Observable

class RequestMessageStore private constructor() {
    /**
     * Looked up from DaoProvider on every access rather than held, so each call uses the current
     * session's DAO.
     */
    private val requestDao: RequestMessageEntityDao
        get() = DaoProvider.instance.daoSession.requestMessageEntityDao

    fun listByOwnerId(ownerId: String?): List<RequestMessageEntity> {
        return requestDao.queryBuilder()
            .orderDesc(RequestMessageEntityDao.Properties.Timestamp)
            .where(RequestMessageEntityDao.Properties.OwnerImId.eq(ownerId))
            .build()
            .list()
    }

    fun findById(id: Long?): RequestMessageEntity? {
        val requestMessageEntities =
            requestDao.queryBuilder().orderDesc(RequestMessageEntityDao.Properties.Timestamp)
                .where(RequestMessageEntityDao.Properties.Id.eq(id)).limit(1).build()
                .list()
        // Ordering and limit(1) on a primary-key match yield either no row or that one row.
        return if (requestMessageEntities.isEmpty()) null else requestMessageEntities[0]
    }

    fun listUnread(ownerId: String?): List<RequestMessageEntity> {
        // Because of limit(1), this returns at most the newest unread row for the owner, not all
        // of them.
        return requestDao.queryBuilder().orderDesc(RequestMessageEntityDao.Properties.Timestamp)
            .where(
                RequestMessageEntityDao.Properties.OwnerImId.eq(ownerId),
                RequestMessageEntityDao.Properties.IsRead.eq(false)
            )
            .limit(1)
            .list()
    }

    fun observeByOwnerId(ownerImId: String?): Observable<List<RequestMessageEntity>> {
        // The query runs only when the Observable is subscribed, on whatever scheduler the caller
        // subscribes on.
        return Observable.fromCallable { listUnread(ownerImId) }
    }

    fun countUnread(ownerId: String?): Long {
        return requestDao.queryBuilder()
            .where(
                RequestMessageEntityDao.Properties.OwnerImId.eq(ownerId),
                RequestMessageEntityDao.Properties.IsRead.eq(false)
            )
            .count()
    }

    fun markAsRead(id: Long?) {
        // The id must exist: if findById returns null, the !! throws NullPointerException before
        // anything is written.
        val messageEntity = RequestMessageStore.getInstance().findById(id)!!
        messageEntity.setIsRead(true)
        RequestMessageStore.getInstance().insertOrReplace(messageEntity)
    }

    fun markAllAsRead() {
        // Loads every stored row regardless of owner, so all owners' messages become read.
        val messageEntityList = requestDao.queryBuilder().build().list()
        for (messageEntity in messageEntityList) {
            messageEntity.setIsRead(true)
        }
        insertOrReplaceAll(messageEntityList)
    }

    fun saveMessages(ownerId: String?, messages: List<RequestMessageEntity>?) {
        if (messages.isNullOrEmpty()) {
            return  // Don't need to do anything
        }
        // map holds the winning message per key, seeded from storage; toInsert holds only the
        // messages that must be written.
        val map = HashMap<String, RequestMessageEntity>()
        val toInsert = ArrayList<RequestMessageEntity>()
        val all = listByOwnerId(ownerId)
        var message : RequestMessageEntity
        for (i in all.indices) {
            message = all[i]
            map[message.key] = message
        }
        if (messages != null) {
            for (i in messages.indices) {
                message = messages.get(i)
                val key = message.key
                // Same key: the incoming message wins only with a strictly newer timestamp.
                // Example: stored key k with id 7 and timestamp 100; incoming k at 150 takes id 7
                // and is queued, so it overwrites row 7; incoming k at 90 or 100 is dropped.
                if (map.containsKey(key)) {
                    val orig = map.get(key)
                    val origId: Long? = orig?.id
                    val msgId = message.timestamp
                    val origMsgId = orig?.timestamp ?: 0L
                    if (msgId > origMsgId) {
                        if (origId != null) {
                            message.id = origId
                        }
                        map[key] = message
                        // This matters when two messages in the same batch share a key: the
                        // earlier queued one is removed so only the newer one is written.
                        orig?.let { toInsert.remove(it) }
                        toInsert.add(message)
                    }
                } else {
                    map[key] = message
                    toInsert.add(message)
                }
            }
        }
        requestDao.saveInTx(toInsert)
        // Trimming runs after the save so the newly written rows count toward the limit.
        trimOldMessages(ownerId)
    }

    private fun trimOldMessages(ownerId: String?) {
        val count = countByOwnerId(ownerId)
        if (count > maxMessageCount) {
            // listByOwnerId is newest-first, so the tail past maxMessageCount holds the oldest
            // rows. Example: 53 rows gives subList(50, 53), deleting the 3 oldest.
            deleteAll(listByOwnerId(ownerId).subList(maxMessageCount, count.toInt()))
        }
    }

    private fun countByOwnerId(ownerId: String?): Long {
        return requestDao.queryBuilder()
            .where(RequestMessageEntityDao.Properties.OwnerImId.eq(ownerId))
            .count()
    }

    fun insertOrReplaceAll(messageEntityList: List<RequestMessageEntity>?) {
        if (messageEntityList.isNullOrEmpty()) {
            return
        }
        requestDao.insertOrReplaceInTx(messageEntityList)
    }

    fun insertOrReplace(messageEntity: RequestMessageEntity?) {
        if (messageEntity == null) {
            return
        }
        requestDao.insertOrReplace(messageEntity)
    }

    fun deleteAll(messageEntityList: List<RequestMessageEntity>?) {
        if (messageEntityList.isNullOrEmpty()) {
            return
        }
        requestDao.deleteInTx(messageEntityList)
    }

    fun clearAll() {
        requestDao.deleteAll()
    }

    fun deleteMatching(ownerId: String?, expectTargetId: String?, expectType: String?) {
        // A null or empty target id or type deletes nothing.
        if (expectTargetId.isNullOrEmpty() || expectType.isNullOrEmpty()) {
            return
        }
        val deleteList = requestDao.queryBuilder().where(RequestMessageEntityDao.Properties.OwnerImId.eq(ownerId))
            .where(RequestMessageEntityDao.Properties.TargetId.eq(expectTargetId))
            .where(RequestMessageEntityDao.Properties.Type.eq(expectType))
            .build()
            .list()
        requestDao.deleteInTx(deleteList)
    }

    /**
     * The instance is created on the first getInstance call, when this holder is first used.
     */
    private object SingletonHolder {
        val instance: RequestMessageStore = RequestMessageStore()
    }

    companion object {
        private var maxMessageCount = 50

        fun getInstance(): RequestMessageStore {
            return RequestMessageStore.SingletonHolder.instance
        }
    }
}
