/*
 * Fetches one page; callback carries the previous page's cursor, and it is null when refreshing.
 */
package com.lorrenia.quasato.general.list

import io.reactivex.Observable

interface DataSource<DataModel> {

    fun fetch(isRefresh: Boolean, callback: String?, vararg args: Any): Observable<PageResponse<DataModel>>
}
