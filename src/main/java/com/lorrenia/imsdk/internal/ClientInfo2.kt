/*
 * Keeps sessions and missives in SQLite through a private SQLiteOpenHelper, one file named
 * imsdk-<id>.db per user. A session row is keyed by (target id, category) and holds the unread
 * count, stick and block times, an activity time and a tag. A missive row has an autoincrement row
 * id and a unique client id. Saving a missive first creates or updates its session (unread count,
 * activity time), then inserts or replaces the missive row by client id. Reads rebuild entities
 * from rows: ModelCodec decodes content by the stored type, and Gson decodes the user and mention.
 */
package com.lorrenia.imsdk.internal

import android.content.ContentValues
import android.content.Context
import android.database.Cursor
import android.database.sqlite.SQLiteDatabase
import android.database.sqlite.SQLiteOpenHelper
import com.lorrenia.imsdk.entity.Category2
import com.lorrenia.imsdk.entity.Direction
import com.lorrenia.imsdk.entity.MentionEntity
import com.lorrenia.imsdk.entity.MissiveEntity
import com.lorrenia.imsdk.entity.MissiveStatus
import com.lorrenia.imsdk.entity.ReadStatus
import com.lorrenia.imsdk.entity.SessionEntity
import com.lorrenia.imsdk.entity.UserEntity

/**
 * The signed-in user's sessions and missives, kept in a database of that user's own. Methods
 * without a category look at every category of the target.
 */
internal class ClientInfo2(private val context: Context) {

    /**
     * Stays null until setMyselfId runs or the db getter first runs. Reopened by setMyselfId; set
     * back to null by close.
     */
    private var helper: Helper? = null

    /**
     * Closes the previous user's helper before making the new one. The file itself opens lazily on
     * the next db access, since SQLiteOpenHelper opens only on getWritableDatabase.
     */
    @Synchronized
    fun setMyselfId(id: Long) {
        helper?.close()
        helper = Helper(context, "imsdk-$id.db")
    }

    /**
     * After close, the next db access falls back to imsdk-0.db, not the last user's file.
     */
    @Synchronized
    fun close() {
        helper?.close()
        helper = null
    }

    /**
     * With no helper, falls back to imsdk-0.db, so calls made before setMyselfId use that file.
     * SQLiteOpenHelper keeps the database it opened, so repeated access reuses it until the helper
     * is closed.
     */
    private val db: SQLiteDatabase
        @Synchronized get() = (helper ?: Helper(context, "imsdk-0.db").also { helper = it }).writableDatabase

    //#region sessions
    fun getSessionCount(): Int = count(SESSION, null, null)

    fun hasSessions(): Boolean = getSessionCount() > 0

    fun getUnreadCount(targetId: Long): Int = getUnreadCountInCategory(targetId, null)

    /**
     * TOTAL gives 0.0 rather than NULL when no row matches, so a target without a session yields
     * 0. With a null category it adds up all the target's sessions: 3 unread in the single one
     * plus 2 in the group one gives 5.
     */
    fun getUnreadCountInCategory(targetId: Long, category: Category2?): Int {
        val (where, args) = target(targetId, category)
        db.rawQuery("SELECT TOTAL($UNREAD) FROM $SESSION WHERE $where", args).use {
            return if (it.moveToFirst()) it.getInt(0) else 0
        }
    }

    fun hasUnread(targetId: Long): Boolean = getUnreadCount(targetId) > 0

    fun hasUnreadInCategory(targetId: Long, category: Category2): Boolean = getUnreadCountInCategory(targetId, category) > 0

    /**
     * Upserts each session and hands back the same list unchanged.
     */
    fun saveSessions(sessions: List<SessionEntity>): List<SessionEntity> {
        sessions.forEach { storeSession(it) }
        return sessions
    }

    fun countSession(targetId: Long): Int = countSessionInCategory(targetId, null)

    fun countSessionInCategory(targetId: Long, category: Category2?): Int {
        val (where, args) = target(targetId, category)
        return count(SESSION, where, args)
    }

    /**
     * Sticked sessions first, then the most recently active.
     */
    fun listSessions(page: Int, count: Int): MutableList<SessionEntity> =
        querySessions(null, null, "$STICKED DESC, $UPDATED DESC", page, count)

    /**
     * The LinkedHashMap keeps listSessions' order. A session with no stored missive is put with a
     * null value, and the cast to the non-null map type does not check values.
     */
    @Suppress("UNCHECKED_CAST")
    fun listSessionsWithMissives(page: Int, count: Int): MutableMap<SessionEntity, MissiveEntity> {
        val map = LinkedHashMap<SessionEntity, MissiveEntity?>()
        listSessions(page, count).forEach { map[it] = getLastMissiveInCategory(it.targetId, it.category) }
        return map as MutableMap<SessionEntity, MissiveEntity>
    }

    /**
     * Only sessions with a block time above 0, latest block first. Pages work as in querySessions.
     */
    fun listBlockedSessions(page: Int, count: Int): MutableList<SessionEntity> =
        querySessions("$BLOCKED > 0", null, "$BLOCKED DESC", page, count)

    fun listStickedSessions(page: Int, count: Int): MutableList<SessionEntity> =
        querySessions("$STICKED > 0", null, "$STICKED DESC", page, count)

    fun getSession(targetId: Long): SessionEntity? = getSessionInCategory(targetId, null)

    /**
     * With a null category and sessions in several categories, returns the most recently active
     * one.
     */
    fun getSessionInCategory(targetId: Long, category: Category2?): SessionEntity? {
        val (where, args) = target(targetId, category)
        return querySessions(where, args, "$UPDATED DESC", 0, 1).firstOrNull()
    }

    /**
     * Returns the number of rows changed. With a null category, every category of the target gets
     * the same time. A time of 0 unsticks, because SessionEntity.sticked tests stickedTime > 0.
     */
    fun updateSessionSticked(targetId: Long, time: Long): Int = updateSessionStickedInCategory(targetId, null, time)

    fun updateSessionStickedInCategory(targetId: Long, category: Category2?, time: Long): Int =
        updateSession(targetId, category, ContentValues().apply { put(STICKED, time) })

    fun updateSessionBlocked(targetId: Long, time: Long): Int = updateSessionBlockedInCategory(targetId, null, time)

    fun updateSessionBlockedInCategory(targetId: Long, category: Category2?, time: Long): Int =
        updateSession(targetId, category, ContentValues().apply { put(BLOCKED, time) })

    /**
     * Sticking stamps the current time, so listSessions puts the most recently sticked session
     * first. false writes 0.
     */
    fun setSessionSticked(targetId: Long, sticked: Boolean) {
        updateSessionSticked(targetId, if (sticked) System.currentTimeMillis() else 0L)
    }

    fun setSessionStickedInCategory(targetId: Long, category: Category2, sticked: Boolean) {
        updateSessionStickedInCategory(targetId, category, if (sticked) System.currentTimeMillis() else 0L)
    }

    fun setSessionBlocked(targetId: Long, blocked: Boolean) {
        updateSessionBlocked(targetId, if (blocked) System.currentTimeMillis() else 0L)
    }

    fun setSessionBlockedInCategory(targetId: Long, category: Category2, blocked: Boolean) {
        updateSessionBlockedInCategory(targetId, category, if (blocked) System.currentTimeMillis() else 0L)
    }

    /**
     * Returns an empty string both when there is no session and when its name is null.
     */
    fun getSessionName(targetId: Long): String = getSession(targetId)?.name ?: ""

    fun getSessionNameInCategory(targetId: Long, category: Category2): String =
        getSessionInCategory(targetId, category)?.name ?: ""

    fun updateSessionName(targetId: Long, name: String?): Int = updateSessionNameInCategory(targetId, null, name)

    /**
     * A null name is written as SQL NULL, which getSessionName then reads as an empty string.
     */
    fun updateSessionNameInCategory(targetId: Long, category: Category2?, name: String?): Int =
        updateSession(targetId, category, ContentValues().apply { put(NAME, name) })

    /**
     * Stores each session with its last missive.
     */
    fun saveSessionMissives(sessions: Map<SessionEntity, MissiveEntity>): List<SessionEntity> {
        // Unlike saveMissive, this never calls touchSession. Unread counts come only from the
        // session entity, and a newly inserted session keeps the activity time at its default 0.
        sessions.forEach { (session, missive) ->
            storeSession(session)
            storeMissive(missive)
        }
        // Keys come back in the map's own iteration order.
        return sessions.keys.toList()
    }
    //#endregion

    //#region missives
    fun getMissive(targetId: Long): MissiveEntity? = getLastMissive(targetId)

    fun getMissiveInCategory(targetId: Long, category: Category2): MissiveEntity? = getLastMissiveInCategory(targetId, category)

    fun getLastMissive(targetId: Long): MissiveEntity? = getLastMissiveInCategory(targetId, null)

    /**
     * "Last" means the highest server stamp, not the latest client stamp or row id.
     */
    private fun getLastMissiveInCategory(targetId: Long, category: Category2?): MissiveEntity? {
        val (where, args) = target(targetId, category)
        return queryMissives(where, args, "$SERVER_STAMP DESC", 1).firstOrNull()
    }

    /**
     * Stores rows only: no session is created or touched, and no unread count changes.
     */
    fun saveMissives(missives: List<MissiveEntity>): List<MissiveEntity> = missives.map { storeMissive(it) }

    fun countMissives(targetId: Long): Int = countMissivesInCategory(targetId, null)

    fun countMissivesInCategory(targetId: Long, category: Category2?): Int {
        val (where, args) = target(targetId, category)
        return count(MISSIVE, where, args)
    }

    /**
     * Same result as countMissives.
     */
    fun countAllMissives(targetId: Long): Int = countMissives(targetId)

    /**
     * The count missives just older than time, oldest first.
     */
    fun listMissivesBefore(targetId: Long, time: Long, count: Int): List<MissiveEntity> =
        listMissivesBeforeInCategory(targetId, null, time, count)

    /**
     * Takes the newest count rows below time, then reverses them. With stamps 10, 20, 30, 40, time
     * 35 and count 2, the query gives 30, 20 and the result is 20, 30. A negative count lifts the
     * limit.
     */
    fun listMissivesBeforeInCategory(targetId: Long, category: Category2?, time: Long, count: Int): List<MissiveEntity> {
        val (where, args) = target(targetId, category)
        return queryMissives("$where AND $SERVER_STAMP < ?", args + time.toString(), "$SERVER_STAMP DESC", count).asReversed()
    }

    /**
     * The count missives just newer than time, oldest first.
     */
    fun listMissivesAfter(targetId: Long, time: Long, count: Int): List<MissiveEntity> =
        listMissivesAfterInCategory(targetId, null, time, count)

    /**
     * Ascending order already gives the oldest first. Stamps 10, 20, 30, 40 with time 15 and count
     * 2 give 20, 30.
     */
    fun listMissivesAfterInCategory(targetId: Long, category: Category2?, time: Long, count: Int): List<MissiveEntity> {
        val (where, args) = target(targetId, category)
        return queryMissives("$where AND $SERVER_STAMP > ?", args + time.toString(), "$SERVER_STAMP ASC", count)
    }

    /**
     * The newest count missives from time on, oldest first.
     */
    fun listMissivesLatest(targetId: Long, time: Long, count: Int): List<MissiveEntity> =
        listMissivesLatestInCategory(targetId, null, time, count)

    /**
     * Includes time itself and keeps the newest count rows, skipping older ones. Stamps 10, 20,
     * 30, 40 with time 15 and count 2 give 40, 30, reversed to 30, 40.
     */
    fun listMissivesLatestInCategory(targetId: Long, category: Category2?, time: Long, count: Int): List<MissiveEntity> {
        val (where, args) = target(targetId, category)
        return queryMissives("$where AND $SERVER_STAMP >= ?", args + time.toString(), "$SERVER_STAMP DESC", count).asReversed()
    }

    /**
     * Own missives that the server has not confirmed.
     */
    fun listUnsent(targetId: Long): List<MissiveEntity> = listUnsentInCategory(targetId, null)

    /**
     * Sent missives in any status but SUCCEED, so FAILURE counts as unsent too. Oldest client
     * stamp first, with no limit.
     */
    fun listUnsentInCategory(targetId: Long, category: Category2?): List<MissiveEntity> {
        val (where, args) = target(targetId, category)
        return queryMissives(
            "$where AND ${DIRECTION.toPlaceholder()} AND $SEND_STATUS != ?",
            args + Direction.SEND.value.toString() + MissiveStatus.SUCCEED.value.toString(),
            "$CLIENT_STAMP ASC", -1
        )
    }

    fun getMissiveById(clientId: Long): MissiveEntity? = getMissiveByClientId(clientId)

    /**
     * The client id column is UNIQUE, so at most one row matches.
     */
    fun getMissiveByClientId(clientId: Long): MissiveEntity? =
        queryMissives(CLIENT_ID.toPlaceholder(), arrayOf(clientId.toString()), null, 1).firstOrNull()

    /**
     * The server id is not unique and no order is given. With duplicates, whichever row SQLite
     * returns first wins.
     */
    fun getMissiveByServerId(serverId: Long): MissiveEntity? =
        queryMissives(SERVER_ID.toPlaceholder(), arrayOf(serverId.toString()), null, 1).firstOrNull()

    /**
     * Sets the server id, send status, direction and server stamp of the missive with row id id;
     * -1 leaves a value as it is.
     */
    fun updateMissive(id: Long, serverId: Int, status: Int, sender: Int = -1, stamp: Int = -1): Int =
        db.update(MISSIVE, statusValues(serverId, status, sender, stamp), ID.toPlaceholder(), arrayOf(id.toString()))

    /**
     * The same -1 rule applies as in updateMissive. If all four values are -1, the ContentValues
     * is empty, and SQLiteDatabase.update throws IllegalArgumentException.
     */
    fun updateMissiveByClientId(clientId: Long, serverId: Int, status: Int, sender: Int = -1, stamp: Int = -1): Int =
        db.update(MISSIVE, statusValues(serverId, status, sender, stamp), CLIENT_ID.toPlaceholder(), arrayOf(clientId.toString()))

    /**
     * A row is deleted only when all five columns match; sender is compared against the direction
     * column. Returns the number of rows deleted.
     */
    fun deleteMissive(targetId: Long, category: Int, clientId: Int, sender: Int, status: Int): Int =
        db.delete(
            MISSIVE,
            listOf(TARGET_ID, CATEGORY, CLIENT_ID, DIRECTION, SEND_STATUS).joinToString(" AND ") { it.toPlaceholder() },
            arrayOf(targetId.toString(), category.toString(), clientId.toString(), sender.toString(), status.toString())
        )

    /**
     * Stores an own missive, opening its session when there is none.
     */
    fun saveMissive(missive: MissiveEntity): MissiveEntity {
        // An own missive never raises the unread count, but it still moves the session's activity
        // time.
        touchSession(missive, 0)
        return storeMissive(missive)
    }

    /**
     * values(missive) includes the client id, so the row takes the new missive's client id. That
     * id must not belong to another row, since the column is UNIQUE.
     */
    fun replaceMissive(clientId: Long, missive: MissiveEntity): Int =
        db.update(MISSIVE, values(missive), CLIENT_ID.toPlaceholder(), arrayOf(clientId.toString()))

    /**
     * Stores a missive from the server and counts it as unread in its session when it is not our
     * own.
     */
    fun saveReceivedMissive(missive: MissiveEntity): MissiveEntity {
        // Looked up before storing, so a missive delivered again with the same client id is not
        // counted unread twice. It still replaces the row and refreshes the activity time.
        val known = getMissiveByClientId(missive.clientId) != null
        touchSession(missive, if (missive.purposed == Direction.RECV && !known) 1 else 0)
        return storeMissive(missive)
    }

    /** Marks the session's missives read: its unread count drops to 0. */
    fun clearUnreadInCategory(targetId: Long, category: Category2): Int =
        updateSession(targetId, category, ContentValues().apply { put(UNREAD, 0) })

    /** Deletes the session and its missives. */
    fun deleteSessionInCategory(targetId: Long, category: Category2): Int {
        // Missives go first, then the session row. Only the session delete's count is returned.
        deleteMissivesInCategory(targetId, category)
        val (where, args) = target(targetId, category)
        return db.delete(SESSION, where, args)
    }

    /** Deletes the session's missives; the session stays. */
    fun deleteMissivesInCategory(targetId: Long, category: Category2): Int {
        val (where, args) = target(targetId, category)
        return db.delete(MISSIVE, where, args)
    }

    fun deleteMissiveById(id: Long): Int = db.delete(MISSIVE, ID.toPlaceholder(), arrayOf(id.toString()))

    /**
     * Returns null both when there is no session and when its tag is unset.
     */
    fun getSessionTagInCategory(targetId: Long, category: Category2): String? {
        val (where, args) = target(targetId, category)
        db.query(SESSION, arrayOf(TAG), where, args, null, null, null).use {
            return if (it.moveToFirst()) it.getString(0) else null
        }
    }

    fun updateSessionTagInCategory(targetId: Long, category: Category2, tag: String?): Int =
        updateSession(targetId, category, ContentValues().apply { put(TAG, tag) })

    /**
     * Always writes all three values as Longs, on the row with this client id. Returns 0 when no
     * such row exists.
     */
    fun confirmMissive(clientId: Long, serverId: Long, serverStamp: Long, status: MissiveStatus): Int {
        val values = ContentValues().apply {
            put(SERVER_ID, serverId)
            put(SERVER_STAMP, serverStamp)
            put(SEND_STATUS, status.value)
        }
        return db.update(MISSIVE, values, CLIENT_ID.toPlaceholder(), arrayOf(clientId.toString()))
    }
    //#endregion

    //#region helpers
    private fun target(targetId: Long, category: Category2?): Pair<String, Array<String>> =
        if (category == null) TARGET_ID.toPlaceholder() to arrayOf(targetId.toString())
        else "${TARGET_ID.toPlaceholder()} AND ${CATEGORY.toPlaceholder()}" to arrayOf(targetId.toString(), category.value.toString())

    /**
     * A null where counts the whole table.
     */
    private fun count(table: String, where: String?, args: Array<String>?): Int {
        db.rawQuery("SELECT COUNT(*) FROM $table" + (where?.let { " WHERE $it" } ?: ""), args).use {
            return if (it.moveToFirst()) it.getInt(0) else 0
        }
    }

    /**
     * An upsert: update first, insert only when no row changed. values(session) omits the activity
     * time and tag, so an update keeps them, while unread and the stick and block times are
     * overwritten.
     */
    private fun storeSession(session: SessionEntity) {
        if (updateSession(session.targetId, session.category, values(session)) == 0) db.insert(SESSION, null, values(session))
    }

    private fun updateSession(targetId: Long, category: Category2?, values: ContentValues): Int {
        val (where, args) = target(targetId, category)
        return db.update(SESSION, values, where, args)
    }

    /**
     * Keeps the session row in step with a missive that is about to be stored.
     */
    private fun touchSession(missive: MissiveEntity, unread: Int) {
        val args = arrayOf(missive.targetId.toString(), missive.category.value.toString())
        val where = "${TARGET_ID.toPlaceholder()} AND ${CATEGORY.toPlaceholder()}"
        // Checks for the exact (target, category) row, even though the caller's session queries
        // may span categories.
        if (count(SESSION, where, args) == 0) {
            // A name and avatar are taken only for an incoming single-chat missive, where the
            // missive's user is the other party. A group or an own missive opens the session
            // without a name.
            val name = if (missive.category == Category2.GROUP || missive.purposed == Direction.SEND) null else missive.user?.name
            val avatar = if (name == null) null else missive.user?.avatar
            db.insert(SESSION, null, values(SessionEntity(missive.targetId, missive.category, name, avatar, unread, 0L, 0L)))
        } else {
            // Adds to the count in SQL instead of reading it and writing back a sum.
            db.execSQL(
                "UPDATE $SESSION SET $UNREAD = $UNREAD + ? WHERE $where",
                arrayOf<Any>(unread, missive.targetId, missive.category.value)
            )
        }
        // Uses the larger of the two stamps, so a missive whose server stamp is still 0 counts by
        // its client stamp. The stored value is overwritten, not compared, so storing an older
        // missive moves the activity time back.
        db.update(SESSION, ContentValues().apply { put(UPDATED, Math.max(missive.serverStamp, missive.clientStamp)) }, where, args)
    }

    /**
     * Inserts the missive, or replaces the one with the same client id, and gives it its row id.
     */
    private fun storeMissive(missive: MissiveEntity): MissiveEntity {
        // CONFLICT_REPLACE deletes any row with the same client id and inserts anew, so the row id
        // changes on each store. A failed insert returns -1, and that becomes the missive's id.
        missive.id = db.insertWithOnConflict(MISSIVE, null, values(missive), SQLiteDatabase.CONFLICT_REPLACE)
        return missive
    }

    /**
     * -1 means leave the column alone. Any other value, 0 included, is written.
     */
    private fun statusValues(serverId: Int, status: Int, sender: Int, stamp: Int) = ContentValues().apply {
        if (serverId != -1) put(SERVER_ID, serverId)
        if (status != -1) put(SEND_STATUS, status)
        if (sender != -1) put(DIRECTION, sender)
        if (stamp != -1) put(SERVER_STAMP, stamp)
    }

    /**
     * Builds the limit as "offset,count" with a zero-based page: page 2 with count 20 gives
     * "40,20", which is rows 41 to 60.
     */
    private fun querySessions(where: String?, args: Array<String>?, order: String, page: Int, count: Int): MutableList<SessionEntity> {
        val list = mutableListOf<SessionEntity>()
        db.query(SESSION, null, where, args, null, null, order, "${page * count},$count").use {
            while (it.moveToNext()) list.add(session(it))
        }
        return list
    }

    /**
     * A negative limit becomes null, which means no LIMIT clause.
     */
    private fun queryMissives(where: String, args: Array<String>, order: String?, limit: Int): MutableList<MissiveEntity> {
        val list = mutableListOf<MissiveEntity>()
        db.query(MISSIVE, null, where, args, null, null, order, if (limit < 0) null else limit.toString()).use {
            while (it.moveToNext()) list.add(missive(it))
        }
        return list
    }

    /**
     * The activity time and tag are not included, so storeSession never overwrites them.
     */
    private fun values(session: SessionEntity) = ContentValues().apply {
        put(TARGET_ID, session.targetId)
        put(CATEGORY, session.category.value)
        put(NAME, session.name)
        put(AVATAR, session.avatar)
        put(UNREAD, session.unreadCount)
        put(STICKED, session.stickedTime)
        put(BLOCKED, session.blockedTime)
    }

    private fun session(c: Cursor) = SessionEntity(
        c.getLong(c.getColumnIndexOrThrow(TARGET_ID)),
        Category2.from(c.getInt(c.getColumnIndexOrThrow(CATEGORY))),
        c.getString(c.getColumnIndexOrThrow(NAME)),
        c.getString(c.getColumnIndexOrThrow(AVATAR)),
        c.getInt(c.getColumnIndexOrThrow(UNREAD)),
        c.getLong(c.getColumnIndexOrThrow(STICKED)),
        c.getLong(c.getColumnIndexOrThrow(BLOCKED))
    )

    /**
     * The row id is not written, so the table assigns it. The user and mention go as Gson JSON,
     * and the content as its encode() bytes.
     */
    private fun values(m: MissiveEntity) = ContentValues().apply {
        put(SERVER_ID, m.serverId)
        put(CLIENT_ID, m.clientId)
        put(TARGET_ID, m.targetId)
        put(CATEGORY, m.category.value)
        put(RECIER_ID, m.recierId)
        put(DIRECTION, m.purposed.value)
        put(USER, m.user?.let { SdkContext.gson.toJson(it) })
        put(TYPE, m.type)
        put(CONTENT, m.content?.encode())
        put(EXTRA, m.extra)
        put(MENTION, m.mention?.let { SdkContext.gson.toJson(it) })
        put(CLIENT_STAMP, m.clientStamp)
        put(SERVER_STAMP, m.serverStamp)
        put(SEND_STATUS, m.sendStatus.value)
        put(READ_STATUS, m.readStatus.status)
    }

    /**
     * Decodes the content through ModelCodec by the stored type. The user and mention JSON is
     * decoded back into UserEntity and MentionEntity.
     */
    private fun missive(c: Cursor): MissiveEntity {
        val type = c.getString(c.getColumnIndexOrThrow(TYPE))
        return MissiveEntity(
            c.getLong(c.getColumnIndexOrThrow(ID)),
            c.getLong(c.getColumnIndexOrThrow(SERVER_ID)),
            c.getLong(c.getColumnIndexOrThrow(CLIENT_ID)),
            c.getLong(c.getColumnIndexOrThrow(TARGET_ID)),
            Category2.from(c.getInt(c.getColumnIndexOrThrow(CATEGORY))),
            c.getLong(c.getColumnIndexOrThrow(RECIER_ID)),
            Direction.fromValue(c.getInt(c.getColumnIndexOrThrow(DIRECTION))),
            c.getString(c.getColumnIndexOrThrow(USER))?.let { SdkContext.gson.fromJson(it, UserEntity::class.java) },
            type,
            ModelCodec.decodeContent(type, c.getBlob(c.getColumnIndexOrThrow(CONTENT))),
            c.getString(c.getColumnIndexOrThrow(EXTRA)),
            c.getString(c.getColumnIndexOrThrow(MENTION))?.let { SdkContext.gson.fromJson(it, MentionEntity::class.java) },
            c.getLong(c.getColumnIndexOrThrow(CLIENT_STAMP)),
            c.getLong(c.getColumnIndexOrThrow(SERVER_STAMP)),
            MissiveStatus.from(c.getInt(c.getColumnIndexOrThrow(SEND_STATUS))),
            ReadStatus(c.getInt(c.getColumnIndexOrThrow(READ_STATUS)))
        )
    }
    //#endregion

    private class Helper(context: Context, name: String) : SQLiteOpenHelper(context, name, null, 1) {
        /**
         * The composite primary key allows one session per target and category; storeSession and
         * touchSession rely on this.
         */
        override fun onCreate(db: SQLiteDatabase) {
            db.execSQL(
                "CREATE TABLE $SESSION ($TARGET_ID INTEGER NOT NULL, $CATEGORY INTEGER NOT NULL, $NAME TEXT, " +
                        "$AVATAR TEXT, $UNREAD INTEGER NOT NULL DEFAULT 0, $STICKED INTEGER NOT NULL DEFAULT 0, " +
                        "$BLOCKED INTEGER NOT NULL DEFAULT 0, $UPDATED INTEGER NOT NULL DEFAULT 0, $TAG TEXT, " +
                        "PRIMARY KEY ($TARGET_ID, $CATEGORY))"
            )
            // The UNIQUE client id is what CONFLICT_REPLACE in storeMissive matches on. SQLite
            // lets several rows hold a NULL client id.
            db.execSQL(
                "CREATE TABLE $MISSIVE ($ID INTEGER PRIMARY KEY AUTOINCREMENT, $SERVER_ID INTEGER, " +
                        "$CLIENT_ID INTEGER UNIQUE, $TARGET_ID INTEGER, $CATEGORY INTEGER, $RECIER_ID INTEGER, " +
                        "$DIRECTION INTEGER, $USER TEXT, $TYPE TEXT, $CONTENT BLOB, $EXTRA TEXT, $MENTION TEXT, " +
                        "$CLIENT_STAMP INTEGER, $SERVER_STAMP INTEGER, $SEND_STATUS INTEGER, $READ_STATUS INTEGER)"
            )
        }

        /**
         * Version 1 with an empty body: a later version bump changes no existing table.
         */
        override fun onUpgrade(db: SQLiteDatabase, oldVersion: Int, newVersion: Int) {
        }
    }

    /**
     * These column names are shared by the schema and every query. onCreate runs only once per
     * file, so renaming one here does not rename the column in files that already exist.
     */
    companion object {
        private const val SESSION = "session"
        private const val MISSIVE = "missive"
        private const val ID = "_id"
        private const val TARGET_ID = "target_id"
        private const val CATEGORY = "category"
        private const val NAME = "name"
        private const val AVATAR = "avatar"
        private const val UNREAD = "unread"
        private const val STICKED = "sticked"
        private const val BLOCKED = "blocked"
        private const val UPDATED = "updated"
        private const val TAG = "tag"
        private const val SERVER_ID = "server_id"
        private const val CLIENT_ID = "client_id"
        private const val RECIER_ID = "recier_id"
        private const val DIRECTION = "direction"
        private const val USER = "user"
        private const val TYPE = "type"
        private const val CONTENT = "content"
        private const val EXTRA = "extra"
        private const val MENTION = "mention"
        private const val CLIENT_STAMP = "client_stamp"
        private const val SERVER_STAMP = "server_stamp"
        private const val SEND_STATUS = "send_status"
        private const val READ_STATUS = "read_status"
    }
}
