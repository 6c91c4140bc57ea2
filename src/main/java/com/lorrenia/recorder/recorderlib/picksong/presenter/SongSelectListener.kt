/*
 * Callback for a chosen song; the song passed may be null.
 */
package com.lorrenia.recorder.recorderlib.picksong.presenter

import com.lorrenia.quasato.general.bean.SongBean

interface SongSelectListener {
    fun onSongSelected(song: SongBean?)
}
