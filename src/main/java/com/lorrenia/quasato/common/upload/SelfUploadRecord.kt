package com.lorrenia.quasato.common.upload

import com.raizlabs.android.dbflow.kotlinextensions.eq
import com.raizlabs.android.dbflow.kotlinextensions.from
import com.raizlabs.android.dbflow.kotlinextensions.where
import com.raizlabs.android.dbflow.sql.language.SQLite
import com.raizlabs.android.dbflow.structure.BaseModel
import com.lorrenia.quasato.uploader.util.CollectionUtils

class SelfUploadRecord : BaseModel() {
    var recordingId: String? = null
    var uploadState: Int = 0
    /**
     * Defaults to an empty string and is never null, unlike recordingId.
     */
    var filePath: String = ""

    companion object {

        /**
         * Looks up the stored record matching this recording id; the result may be null.
         */
        fun findByRecordingId(recordingId: String): SelfUploadRecord? {

            val query = SQLite.select() from SelfUploadRecord::class where (SelfUploadEntity_Table.recording_id eq recordingId)
            return CollectionUtils.querySingle(query)
        }
    }
}
