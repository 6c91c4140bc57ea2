package com.lorrenia.recorder.recorderlib.picksong.presenter

import com.lorrenia.recorder.recorderlib.picksong.adapter.SongItemAdapter
import com.lorrenia.quasato.general.list.DataSource
import com.lorrenia.quasato.general.list.ListPresenter

/**
 * Items pass through unmapped via { it }. Subclasses handle a tapped song in getCallback and stop
 * playback in stopPlayback.
 */
abstract class BasePickSongPresenter(dataSource: DataSource<Any>) :
    ListPresenter<Any, PickSongView>(dataSource, { it }, null) {
    abstract fun getCallback(
        songModel: SongItemAdapter.SongModel?,
    )

    abstract fun stopPlayback()

    override fun getViewClass(): Class<PickSongView> {
        return PickSongView::class.java
    }
}
