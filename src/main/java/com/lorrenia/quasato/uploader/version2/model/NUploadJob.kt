/*
 * Keeps upload jobs in one SQLite table through a single helper created on first use, so jobs
 * outlive the process. An instance is a plain mutable record: save() writes it back, and the
 * companion's lookups read rows by id into new instances through read(). A job is known only by
 * its row id: save() chooses between update and insert by whether id is above 0, and a lookup of a
 * missing id yields null. The lookups turn that null into false, into null, or into a left-out
 * entry. setJobsState rewrites only the state column, with one update per id.
 */
package com.lorrenia.quasato.uploader.version2.model

import android.content.ContentValues
import android.content.Context
import android.database.Cursor
import android.database.sqlite.SQLiteDatabase
import android.database.sqlite.SQLiteOpenHelper
import com.lorrenia.framework.App

/**
 * One file upload, kept in the uploads' database so that a restarted app knows what was sent:
 * the file, what it is for, where it goes (uploadUrl, and the object store's multipart uploadId)
 * and its state (0 new, 1 queued, 2 sending, 3 done, 4 failed).
 */
class NUploadJob {
    /**
     * Stays 0 until save() inserts the row, and save() treats any id above 0 as a row that already
     * exists.
     */
    var id: Long = 0
    var path: String? = null
    var contentType: String? = null
    var businessType: String? = null
    var uploadType: Int = 0
    var uploadUrl: String? = null
    var uploadId: String? = null
    var state: Int = 0

    /** Inserts a new job (and takes its id) or updates a kept one; false when the database refused. */
    fun save(): Boolean {
        val values = ContentValues().apply {
            put(COL_PATH, path)
            put(COL_CONTENT_TYPE, contentType)
            put(COL_BUSINESS_TYPE, businessType)
            put(COL_UPLOAD_TYPE, uploadType)
            put(COL_UPLOAD_URL, uploadUrl)
            put(COL_UPLOAD_ID, uploadId)
            put(COL_STATE, state)
        }
        return try {
            val db = Store.get().writableDatabase
            // Example: a job read back with id 7 updates row 7; if row 7 was deleted meanwhile,
            // update changes 0 rows and save() returns false without inserting again.
            if (id > 0) {
                db.update(TABLE, values, "$COL_ID = ?", arrayOf(id.toString())) > 0
            } else {
                // insert returns -1 on failure, so id stays 0 and the next save() tries to insert
                // again.
                val newId = db.insert(TABLE, null, values)
                if (newId > 0) id = newId
                newId > 0
            }
        } catch (e: Exception) {
            // Any exception, such as failing to open the database, becomes false instead of
            // reaching the caller.
            false
        }
    }

    companion object {
        private const val TABLE = "upload_job"
        private const val COL_ID = "id"
        private const val COL_PATH = "path"
        private const val COL_CONTENT_TYPE = "content_type"
        private const val COL_BUSINESS_TYPE = "business_type"
        private const val COL_UPLOAD_TYPE = "upload_type"
        private const val COL_UPLOAD_URL = "upload_url"
        private const val COL_UPLOAD_ID = "upload_id"
        private const val COL_STATE = "state"

        @JvmStatic
        fun getUploadJobByID(id: Long): NUploadJob? {
            // use closes the cursor even though the return leaves from inside the block; id is the
            // primary key, so at most one row matches.
            Store.get().readableDatabase.query(TABLE, null, "$COL_ID = ?", arrayOf(id.toString()), null, null, null).use {
                return if (it.moveToFirst()) read(it) else null
            }
        }

        @JvmStatic
        fun setJobsState(ids: List<Long>, state: Int) {
            // Unlike save(), database errors reach the caller here. An unknown id matches no row
            // and is passed over. Without a transaction, a failure partway keeps the rows already
            // changed.
            val db = Store.get().writableDatabase
            val values = ContentValues().apply { put(COL_STATE, state) }
            ids.forEach { db.update(TABLE, values, "$COL_ID = ?", arrayOf(it.toString())) }
        }

        /**
         * Also false when no job has this id.
         */
        @JvmStatic
        fun isUploadSuccess(id: Long): Boolean = getUploadJobByID(id)?.state == 3

        /** The upload addresses of the jobs, in their order; a job without one is left out. */
        @JvmStatic
        fun getUploadUrlsByID(ids: List<Long>): List<String> = ids.mapNotNull { getUploadJobUrlById(it) }

        @JvmStatic
        fun getUploadJobUrlById(id: Long): String? = getUploadJobByID(id)?.uploadUrl

        /**
         * Columns are found by name, so the query must return all of them, as a null projection
         * does; a NULL text column reads back as null.
         */
        private fun read(c: Cursor): NUploadJob = NUploadJob().apply {
            id = c.getLong(c.getColumnIndexOrThrow(COL_ID))
            path = c.getString(c.getColumnIndexOrThrow(COL_PATH))
            contentType = c.getString(c.getColumnIndexOrThrow(COL_CONTENT_TYPE))
            businessType = c.getString(c.getColumnIndexOrThrow(COL_BUSINESS_TYPE))
            uploadType = c.getInt(c.getColumnIndexOrThrow(COL_UPLOAD_TYPE))
            uploadUrl = c.getString(c.getColumnIndexOrThrow(COL_UPLOAD_URL))
            uploadId = c.getString(c.getColumnIndexOrThrow(COL_UPLOAD_ID))
            state = c.getInt(c.getColumnIndexOrThrow(COL_STATE))
        }
    }

    /**
     * onCreate runs only when nupload.db does not exist yet, and onUpgrade changes nothing, so an
     * installed database keeps the table it was first made with.
     */
    private class Store(context: Context) : SQLiteOpenHelper(context, "nupload.db", null, 1) {
        override fun onCreate(db: SQLiteDatabase) {
            db.execSQL(
                "CREATE TABLE $TABLE ($COL_ID INTEGER PRIMARY KEY AUTOINCREMENT, $COL_PATH TEXT, " +
                    "$COL_CONTENT_TYPE TEXT, $COL_BUSINESS_TYPE TEXT, $COL_UPLOAD_TYPE INTEGER, " +
                    "$COL_UPLOAD_URL TEXT, $COL_UPLOAD_ID TEXT, $COL_STATE INTEGER)"
            )
        }

        override fun onUpgrade(db: SQLiteDatabase, oldVersion: Int, newVersion: Int) {
        }

        companion object {
            @Volatile
            private var instance: Store? = null

            fun get(): Store = instance ?: synchronized(this) {
                instance ?: Store(App.INSTANCE).also { instance = it }
            }
        }
    }
}
