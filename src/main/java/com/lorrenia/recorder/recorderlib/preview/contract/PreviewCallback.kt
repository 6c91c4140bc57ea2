package com.lorrenia.recorder.recorderlib.preview.contract

import com.lorrenia.recorderinterfacelib.model.SongRecordInfo

/**
 * Receives the edit page's requests: save a song (onSongChanged), publish it (onSongPrepared), pick
 * a cover or a video.
 */
interface PreviewCallback {
    fun onSongChanged(info: SongRecordInfo)
    fun onSelectCover()
    fun onSelectVideo()

    fun onSongPrepared(info: SongRecordInfo)

}
