package com.lorrenia.quasato.common.upload

import com.raizlabs.android.dbflow.sql.language.property.Property

/**
 * The columns of the self-upload records ([SelfUploadRecord]) for queries.
 */
object SelfUploadEntity_Table {
    @JvmField
    val recording_id = Property<String>(SelfUploadRecord::class.java, "recordingId")
}
