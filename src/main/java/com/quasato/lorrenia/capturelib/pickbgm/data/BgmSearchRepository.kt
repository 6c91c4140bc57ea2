package com.quasato.lorrenia.capturelib.pickbgm.data

import com.lorrenia.quasato.general.list.DataSource
import com.lorrenia.quasato.general.list.PageResponse
import com.quasato.lorrenia.capturelib.network.CaptureApiClient
import com.quasato.lorrenia.capturelib.pickbgm.mapper.BgmRecordingMapper
import io.reactivex.Observable

/**
 * Recordings found by a keyword (the first argument of a request; a request without one searches
 * the last keyword again), page by page through the cursor address that each page brings.
 */
class BgmSearchRepository : DataSource<Any> {

    private var keyword: String = ""

    override fun fetch(isRefresh: Boolean, callback: String?, vararg args: Any): Observable<PageResponse<Any>> {
        (args.firstOrNull() as? String)?.let { keyword = it }
        val service = CaptureApiClient.instance.service()
        val page = if (isRefresh || callback.isNullOrEmpty()) service.searchBgm(keyword) else service.getBgmRecording(callback)
        return page.map(BgmRecordingMapper())
    }
}
