/*
 * Loads the pick-song list through RecorderHttpClient and maps each response with
 * PickSongResMapper. On refresh it asks for the constructor's songId and puts the result through a
 * cache-then-network transformer. Other pages ask by the paging key and are not cached.
 */
package com.lorrenia.recorder.recorderlib.picksong.source

import com.lorrenia.framework.utils.rx.RxCache
import com.lorrenia.recorder.recorderlib.network.RecorderHttpClient
import com.lorrenia.recorder.recorderlib.picksong.bean.PickSongRes
import com.lorrenia.recorder.recorderlib.picksong.mapper.PickSongResMapper
import com.lorrenia.quasato.general.list.DataSource
import com.lorrenia.quasato.general.list.PageResponse
import io.reactivex.Observable

class PickSongCacheSource(private val songId: String = "", private val songType: String = "") : DataSource<Any> {
    private val cacheKeyPrefix = "pick_song"
    override fun fetch(refresh: Boolean, key: String?, vararg args: Any): Observable<PageResponse<Any>> {
        // The cache key adds songType to the prefix, so a songType of "hot" is stored under
        // "pick_song_hot", and the empty default gives "pick_song_".
        return (if (refresh) RecorderHttpClient.getInstance().getRecordSongBean(songId).compose(RxCache.cacheThenNetworkTransformer("${cacheKeyPrefix}_$songType", PickSongRes::class.java))
        else RecorderHttpClient.getInstance().getRecordSongBean(key))
            .map(PickSongResMapper())
    }

}
