/*
 * Deletes one track from both the player's play list and the database, then emits the remaining
 * play list and completes.
 */
package com.lorrenia.voicex.presenter

import com.lorrenia.quasato.general.db.voicex.LocalMusicDbManager
import com.lorrenia.quasato.general.db.voicex.bean.LocalMusicBean
import com.lorrenia.voicex.music.MusicPlayer
import io.reactivex.ObservableEmitter
import io.reactivex.ObservableOnSubscribe

internal class SaveMusicOnSubscribe(private val music: LocalMusicBean) : ObservableOnSubscribe<List<LocalMusicBean>> {
    override fun subscribe(it: ObservableEmitter<List<LocalMusicBean>>) {
        MusicPlayer.removeFromPlayList(music)
        LocalMusicDbManager.deleteLocalMusic(music)
        if (!it.isDisposed) {
            // Emits MusicPlayer.playList as returned, without copying it here; the removal has
            // already run by this point.
            it.onNext(MusicPlayer.playList)
            it.onComplete()
        }
    }

}
