/*
 * Writes each given track through LocalMusicDbManager and completes without emitting any item.
 */
package com.lorrenia.voicex.presenter

import com.lorrenia.quasato.general.db.voicex.LocalMusicDbManager
import com.lorrenia.quasato.general.db.voicex.bean.LocalMusicBean
import io.reactivex.ObservableEmitter
import io.reactivex.ObservableOnSubscribe

internal class SaveMusicListOnSubscribe(private val list: List<LocalMusicBean>) : ObservableOnSubscribe<List<Void>> {
    override fun subscribe(it: ObservableEmitter<List<Void>>) {
        list.forEach(LocalMusicDbManager::saveLocalMusic)
        // onNext is never called, so the List<Void> type only shapes the stream.
        it.onComplete()
    }
}
