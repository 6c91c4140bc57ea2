/*
 * Serves song search results: a refresh runs a keyword search, and later pages are fetched by
 * paging key, both through PickSongResMapper.
 */
package com.lorrenia.recorder.recorderlib.picksong.source

import com.lorrenia.recorder.recorderlib.network.RecorderHttpClient
import com.lorrenia.recorder.recorderlib.picksong.mapper.PickSongResMapper
import com.lorrenia.quasato.general.list.DataSource
import com.lorrenia.quasato.general.list.PageResponse
import io.reactivex.Observable

class SearchSongSource() : DataSource<Any> {
    override fun fetch(refresh: Boolean, key: String?, vararg args: Any): Observable<PageResponse<Any>> {
        // A refresh needs the first extra argument to be a String, because a null keyword fails
        // the cast below.
        val keyword = args.getOrNull(0)
        return (if (refresh) RecorderHttpClient.getInstance().searchSong(keyword as String)
        else RecorderHttpClient.getInstance().getRecordSongBean(key))
            .map(PickSongResMapper())
    }

}
