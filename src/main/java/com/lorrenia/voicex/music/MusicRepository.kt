/*
 * Loads songs two ways: the saved local-music records from LocalMusicDbManager, converted to
 * LocalMusicBean and sorted, and a fresh device scan by LocalMusicScanner wrapped as
 * MusicSelectBean rows. Both use RxCache's network schedulers.
 */
package com.lorrenia.voicex.music

import com.lorrenia.framework.utils.rx.RxCache
import com.lorrenia.quasato.general.db.voicex.LocalMusicDbManager
import com.lorrenia.quasato.general.db.voicex.bean.LocalMusicBean
import com.lorrenia.voicex.music.bean.MusicSelectBean
import io.reactivex.Observable

class MusicRepository {

    companion object Loader {

        fun loadLocalMusic(): Observable<List<LocalMusicBean>> {
            return LocalMusicDbManager.queryLocalMusic()
                .compose(RxCache.applyNetworkSchedulers())
                .map {
                    // sorted() uses LocalMusicBean's own natural ordering.
                    it.map { LocalMusicBean.CREATOR.toMusicBean(it) }.sorted()
                }
        }

        fun loadMusicSelectList(): Observable<List<MusicSelectBean>> {
            // Starting from just(true) puts the scan inside the chain, so it runs on subscription
            // rather than when this method is called.
            return Observable.just(true)
                .map { LocalMusicScanner.getLocalMusic() }
                .map {
                    it.map {
                        val musicSelectBean = MusicSelectBean()
                        musicSelectBean.musicBean = it
                        musicSelectBean
                    }
                }
                .compose(RxCache.applyNetworkSchedulers())
        }
    }
}
