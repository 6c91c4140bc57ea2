/*
 * List view contract that also receives playback callbacks for a song: started, buffering,
 * completed, and elapsed play time in milliseconds.
 */
package com.quasato.lorrenia.capturelib.pickbgm.contract

import com.quasato.lorrenia.capturelib.pickbgm.adapter.SongAdapter.SongModel
import com.lorrenia.quasato.general.list.ListView

interface BgmPlayView : ListView {



    fun onPlayStarted(bgm: SongModel?)

    fun onPlayBuffering(bgm: SongModel?)

    fun onPlayCompleted(bgm: SongModel?)

    fun onPlayDuration(bgm: SongModel?, duration: Long)
}
