/*
 * Checks SongRecordDraftInfo.fromJsonStr. Nested objects in the JSON come back as the take's log
 * parameters and the upload log entity. A null, empty or malformed string gives null rather than
 * an exception.
 */
package com.lorrenia.recorderinterfacelib.model

import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Test

class SongRecordDraftInfoTest {

    @Test
    fun aDraftIsReadBackFromItsJson() {
        val json = """{"songRecordInfo":{"logRecordParams":{"entrance":"topic","rInfo":"r1"}},""" +
            """"logUploadRecordEntity":{"page":"record","source":"feed","uploadCount":2}}"""

        val draft = SongRecordDraftInfo.fromJsonStr(json, "3")!!

        assertEquals("topic", draft.songRecordInfo?.logRecordParams?.entrance)
        assertEquals("r1", draft.songRecordInfo?.logRecordParams?.rInfo)
        assertEquals("record", draft.logUploadRecordEntity?.getPage())
        assertEquals(2, draft.logUploadRecordEntity?.getUploadCount())
    }

    @Test
    fun noDraftFromMissingOrBrokenJson() {
        assertNull(SongRecordDraftInfo.fromJsonStr(null, "3"))
        assertNull(SongRecordDraftInfo.fromJsonStr("", "3"))
        // An array opened where an object belongs and never closed is still answered with null.
        assertNull(SongRecordDraftInfo.fromJsonStr("{\"songRecordInfo\": [", "3"))
    }
}
