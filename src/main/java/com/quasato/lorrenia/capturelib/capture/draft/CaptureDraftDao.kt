package com.quasato.lorrenia.capturelib.capture.draft

import com.raizlabs.android.dbflow.sql.language.SQLite
import com.raizlabs.android.dbflow.sql.language.property.Property

/**
 * Reads the capture drafts that [CaptureDraft.createDraft] saved.
 */
object CaptureDraftDao {

    private val draftIdColumn = Property<Long>(CaptureDraft::class.java, "draftId")

    /** The draft with this id, or null when there is none. */
    @JvmStatic
    fun findById(draftId: Long): CaptureDraft? =
        SQLite.select().from(CaptureDraft::class.java)
            .where(draftIdColumn.eq(draftId))
            .limit(1)
            .querySingle()
}
