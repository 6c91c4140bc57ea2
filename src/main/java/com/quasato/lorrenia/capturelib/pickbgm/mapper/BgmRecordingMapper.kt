/*
 * Maps a BgmRecordingRes page into a PageResponse. Each item becomes a SongModel built with the
 * response's show-video flag and bound to that recording, and the callback is kept.
 */
package com.quasato.lorrenia.capturelib.pickbgm.mapper

import com.quasato.lorrenia.capturelib.pickbgm.adapter.SongAdapter.SongModel
import com.quasato.lorrenia.capturelib.pickbgm.model.BgmRecordingRes
import com.lorrenia.quasato.general.list.PageResponse
import io.reactivex.functions.Function

class BgmRecordingMapper : Function<BgmRecordingRes, PageResponse<Any>> {
    override fun apply(bean: BgmRecordingRes): PageResponse<Any> {
        val pageResponse = PageResponse<Any>()
        val list = ArrayList<Any>()
        // A null item list yields an empty page rather than an error.
        val items = bean.items ?: ArrayList()
        if (items.isNotEmpty()) {
            items.forEach {
                list.add(SongModel(bean.isShowVideo).bindRecordings(it))
            }
        }
        pageResponse.items = list
        pageResponse.callback = bean.callback
        return pageResponse
    }
}
