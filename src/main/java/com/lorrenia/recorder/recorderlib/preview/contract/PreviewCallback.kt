package com.lorrenia.recorder.recorderlib.preview.contract

import com.lorrenia.recorderinterfacelib.model.SongRecordInfo

/**
 * Receives song change, start, stop and song-prepared events from the preview.
 */
interface PreviewCallback {
    fun onSongChanged(info: SongRecordInfo)
    fun onStart()
    fun onStop()

    fun onSongPrepared(info: SongRecordInfo)

}
