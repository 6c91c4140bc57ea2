package com.lorrenia.quasato.song.cache

import com.lorrenia.quasato.songcache.SongDataCache
import io.reactivex.Completable
import io.reactivex.schedulers.Schedulers

/**
 * Keeps the downloaded songs within their space: [sync] trims the song cache in the background.
 */
class SongCacheManager private constructor() {

    fun sync() {
        Completable.fromAction { SongDataCache.trimCache() }
            .subscribeOn(Schedulers.io())
            .subscribe({}, { })
    }

    companion object {
        private val INSTANCE = SongCacheManager()

        @JvmStatic
        fun getInstance(): SongCacheManager = INSTANCE
    }
}
