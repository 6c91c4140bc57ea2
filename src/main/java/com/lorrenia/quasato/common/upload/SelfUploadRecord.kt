package com.lorrenia.quasato.common.upload

import com.lorrenia.quasato.common.db.AppDatabase
import com.raizlabs.android.dbflow.annotation.PrimaryKey
import com.raizlabs.android.dbflow.annotation.Table
import com.raizlabs.android.dbflow.kotlinextensions.eq
import com.raizlabs.android.dbflow.kotlinextensions.from
import com.raizlabs.android.dbflow.kotlinextensions.where
import com.raizlabs.android.dbflow.sql.language.SQLite
import com.raizlabs.android.dbflow.structure.BaseModel

@Table(database = AppDatabase::class)
class SelfUploadRecord : BaseModel() {
    @PrimaryKey
    var recordingId: String? = null
    /**
     * How often uploading by this record failed.
     */
    var retryCount: Int = 0
    /**
     * Where the app uploads the recording's file itself; null until the server gives one.
     */
    var uploadUrl: String? = null

    companion object {

        /**
         * Looks up the stored record matching this recording id; the result may be null.
         */
        fun find(recordingId: String): SelfUploadRecord? {

            val query = SQLite.select() from SelfUploadRecord::class where (SelfUploadEntity_Table.recording_id eq recordingId)
            return query.querySingle()
        }
    }
}
