/*
 * Each push is one row keyed by its uniqueId. save writes over that row or adds it, remove deletes
 * it, and getAll rebuilds every row into a NotificationQueue with its stored status. Every access
 * goes through db(), which opens the database on first use, and db() and each public method are
 * synchronized.
 */
package com.lorrenia.quasato.push.db

import android.content.ContentValues
import android.database.sqlite.SQLiteDatabase
import com.lorrenia.common.bean.NotificationBean
import com.lorrenia.framework.utils.GsonUtils
import com.lorrenia.quasato.QuasaToApplication

/**
 * The pushes that wait to be shown, kept across restarts in NotificationDatabase, oldest first.
 */
object PushMessageStore {

    private var database: NotificationDatabase? = null

    @JvmStatic
    fun init() {
        db()
    }

    @Synchronized
    private fun db(): SQLiteDatabase {
        // The helper is made once and kept; writableDatabase opens or creates the file on its
        // first call.
        val helper = database ?: NotificationDatabase(QuasaToApplication.getAppContext()).also { database = it }
        return helper.writableDatabase
    }

    @JvmStatic
    @Synchronized
    fun exists(item: NotificationQueue): Boolean {
        // Only the id is compared, so a push with the same uniqueId counts as stored whatever its
        // JSON or status.
        db().query(NotificationDatabase.TABLE, arrayOf(NotificationDatabase.COLUMN_UNIQUE_ID),
                "${NotificationDatabase.COLUMN_UNIQUE_ID} = ?", arrayOf(item.uniqueId), null, null, null).use {
            return it.moveToFirst()
        }
    }

    @JvmStatic
    @Synchronized
    fun save(item: NotificationQueue) {
        val values = ContentValues().apply {
            put(NotificationDatabase.COLUMN_UNIQUE_ID, item.uniqueId)
            put(NotificationDatabase.COLUMN_JSON, item.json)
            put(NotificationDatabase.COLUMN_STATUS, item.status)
            put(NotificationDatabase.COLUMN_RECEIVED, System.currentTimeMillis())
        }
        // Updating first leaves received_at unchanged, so a push saved again keeps its place in
        // getAll's order. Only a new id gets a row stamped with the current time.
        val updated = db().update(NotificationDatabase.TABLE, ContentValues().apply {
            put(NotificationDatabase.COLUMN_JSON, item.json)
            put(NotificationDatabase.COLUMN_STATUS, item.status)
        }, "${NotificationDatabase.COLUMN_UNIQUE_ID} = ?", arrayOf(item.uniqueId))
        if (updated == 0) {
            db().insert(NotificationDatabase.TABLE, null, values)
        }
    }

    @JvmStatic
    @Synchronized
    fun remove(item: NotificationQueue) {
        db().delete(NotificationDatabase.TABLE, "${NotificationDatabase.COLUMN_UNIQUE_ID} = ?", arrayOf(item.uniqueId))
    }

    @JvmStatic
    @Synchronized
    fun getAll(): List<NotificationQueue> {
        val list = ArrayList<NotificationQueue>()
        db().query(NotificationDatabase.TABLE, arrayOf(NotificationDatabase.COLUMN_JSON, NotificationDatabase.COLUMN_STATUS),
                null, null, null, null, "${NotificationDatabase.COLUMN_RECEIVED} ASC").use {
            while (it.moveToNext()) {
                val json = it.getString(0)
                // A row whose JSON Gson cannot read is still listed, with a null bean.
                val bean = try {
                    GsonUtils.gson().fromJson(json, NotificationBean::class.java)
                } catch (e: Exception) {
                    null
                }
                // Status comes from its column, because a new NotificationQueue starts at 0.
                list.add(NotificationQueue(bean, json).apply { status = it.getInt(1) })
            }
        }
        return list
    }
}
