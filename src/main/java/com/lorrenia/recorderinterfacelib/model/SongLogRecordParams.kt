package com.lorrenia.recorderinterfacelib.model

/**
 * Where a recording was started from, for the publish log.
 */
class SongLogRecordParams {
    var entrance: String? = null
    var rInfo: String? = null
    var duetSource: String? = null
}
