/*
 * List view that the player presenter notifies when the current song starts, stops or completes;
 * the song passed may be null.
 */
package com.lorrenia.recorder.recorderlib.picksong.presenter

import com.lorrenia.recorder.recorderlib.picksong.adapter.SongItemAdapter
import com.lorrenia.quasato.general.list.ListView

interface PickSongView : ListView {
    fun onSongCompleted(songModel: SongItemAdapter.SongModel?)
    fun onSongStarted(songModel: SongItemAdapter.SongModel?)
    fun onSongStopped(songModel: SongItemAdapter.SongModel?)
}
