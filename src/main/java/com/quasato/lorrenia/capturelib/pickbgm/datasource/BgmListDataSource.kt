package com.quasato.lorrenia.capturelib.pickbgm.datasource

import com.lorrenia.framework.url.UrlBuilder
import com.lorrenia.quasato.general.list.DataSource
import com.lorrenia.quasato.general.list.PageResponse
import com.quasato.lorrenia.capturelib.network.CaptureApiClient
import com.quasato.lorrenia.capturelib.pickbgm.mapper.BgmRecordingMapper
import io.reactivex.Observable

/**
 * The recordings of one music picker tab, page by page: the first page from the tab's list, the
 * next ones from the cursor address that each page brings.
 */
class BgmListDataSource(private val tabKey: String?, private val pickFrom: String?) : DataSource<Any> {

    override fun fetch(isRefresh: Boolean, callback: String?, vararg args: Any): Observable<PageResponse<Any>> {
        val url = if (isRefresh || callback.isNullOrEmpty()) {
            UrlBuilder.buildUrl("/bgm/recordings", "tab", tabKey, "from", pickFrom)
        } else {
            callback
        }
        return CaptureApiClient.instance.service().getBgmRecording(url).map(BgmRecordingMapper())
    }
}
