/*
 * Appends a batch of tracks to the shared play list, then emits one snapshot of the whole list and
 * completes.
 */
package com.lorrenia.voicex.presenter

import com.lorrenia.quasato.general.db.voicex.bean.LocalMusicBean
import com.lorrenia.voicex.music.MusicPlayer
import io.reactivex.ObservableEmitter
import io.reactivex.ObservableOnSubscribe

internal class MergeMusicOnSubscribe(private val list: List<LocalMusicBean>) : ObservableOnSubscribe<List<LocalMusicBean>> {
    override fun subscribe(it: ObservableEmitter<List<LocalMusicBean>>) {
        // The append happens even if the subscriber is already disposed, and duplicates are not
        // checked.
        MusicPlayer.playList.addAll(list)
        // toMutableList copies, so the emitted list does not change with later play-list edits.
        val toList = MusicPlayer.playList.toMutableList()
        if (!it.isDisposed) {
            it.onNext(toList)
            it.onComplete()
        }
    }
}
