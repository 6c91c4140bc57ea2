package com.lorrenia.quasato.push.db

import android.content.Context
import android.database.sqlite.SQLiteDatabase
import android.database.sqlite.SQLiteOpenHelper

/**
 * The database of pushes that wait to be shown (PushMessageStore): one row per push, its JSON as
 * received, its status and when it came.
 */
class NotificationDatabase(context: Context) : SQLiteOpenHelper(context, NAME, null, VERSION) {

    override fun onCreate(db: SQLiteDatabase) {
        db.execSQL("CREATE TABLE $TABLE ($COLUMN_UNIQUE_ID TEXT PRIMARY KEY, $COLUMN_JSON TEXT NOT NULL, " +
                "$COLUMN_STATUS INTEGER NOT NULL DEFAULT 0, $COLUMN_RECEIVED INTEGER NOT NULL)")
    }

    override fun onUpgrade(db: SQLiteDatabase, oldVersion: Int, newVersion: Int) {
        db.execSQL("DROP TABLE IF EXISTS $TABLE")
        onCreate(db)
    }

    companion object {
        const val NAME = "push_messages"
        const val VERSION = 1
        const val TABLE = "push_message"
        const val COLUMN_UNIQUE_ID = "unique_id"
        const val COLUMN_JSON = "json"
        const val COLUMN_STATUS = "status"
        const val COLUMN_RECEIVED = "received_at"
    }
}
