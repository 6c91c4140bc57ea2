/*
 * RxJava Function that turns a PickSongRes page into a generic page. Its items are
 * SongItemAdapter.SongModel objects, one per song in the same order, and the callback is kept.
 */
package com.lorrenia.recorder.recorderlib.picksong.mapper

import com.lorrenia.recorder.recorderlib.picksong.adapter.SongItemAdapter
import com.lorrenia.recorder.recorderlib.picksong.bean.PickSongRes
import com.lorrenia.quasato.general.list.PageResponse
import io.reactivex.functions.Function

class PickSongResMapper : Function<Any, PageResponse<Any>> {

    @Throws(Exception::class)
    override fun apply(t: Any): PageResponse<Any> {
        // Throws ClassCastException if the input is not a PickSongRes.
        return convert(t as PickSongRes)
    }

    fun convert(bean: PickSongRes): PageResponse<Any> {
        val response = PageResponse<Any>()
        val itemList: MutableList<Any> = mutableListOf()
        // A null items list yields an empty page rather than a null one.
        val pickSongList = bean.items ?: mutableListOf()
        if (pickSongList.isNotEmpty()) {
            pickSongList.forEach {
                itemList.add(SongItemAdapter.SongModel().withSong(it))
            }
        }
        response.items = itemList
        response.callback = bean.callback
        return response
    }
}
