/*
 * Declares the presenter contract for the recording preview. A media path, song info and lyric
 * info are loaded, a start, pause, resume, stop and release lifecycle is driven, and song info is
 * saved. Results go to PreviewView, which getViewClass names.
 */
package com.lorrenia.recorder.recorderlib.preview.contract

import com.lorrenia.framework.fragment.mvp.BasePresenter
import com.lorrenia.recorderinterfacelib.model.SongRecordInfo
import com.lorrenia.recorderinterfacelib.model.SongRecordLyricInfo

abstract class PreviewPresenter : BasePresenter<PreviewView>() {
    override fun getViewClass(): Class<*> = PreviewView::class.java

    abstract fun loadMediaPath(path: String)

    abstract fun loadSongInfo(info: SongRecordInfo)

    /**
     * The lyric info is nullable, so a song with no lyrics can be loaded.
     */
    abstract fun loadLyricInfo(info: SongRecordLyricInfo?)

    abstract fun startPreview()

    abstract fun stopPreview()

    abstract fun pausePreview()

    abstract fun resumePreview()

    abstract fun releasePreview()

    abstract fun saveSongInfo(info: SongRecordInfo?)
}
