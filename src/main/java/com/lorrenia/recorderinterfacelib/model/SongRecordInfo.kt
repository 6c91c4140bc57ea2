package com.lorrenia.recorderinterfacelib.model

/**
 * What the record page knows about a recording.
 */
class SongRecordInfo {
    var logRecordParams: SongLogRecordParams? = null
}
