/*
 * Pages family search results. The first page searches by the key given as the first extra
 * argument, and later pages follow the next-page url. A missing or non-String first argument sends
 * a null key.
 */
package com.lorrenia.quasato.familylib.datasource

import com.lorrenia.quasato.familyinterface.bean.FamilyInfoBean
import com.lorrenia.quasato.familylib.network.FamilyApiClient
import com.lorrenia.quasato.general.list.DataSource
import com.lorrenia.quasato.general.list.PageResponse
import io.reactivex.Observable

class SearchDataSource : DataSource<FamilyInfoBean> {

    override fun fetch(isFirst: Boolean, url: String?, vararg args: Any): Observable<PageResponse<FamilyInfoBean>> {
        val key = args.getOrNull(0) as? String
        return if (isFirst) {
            FamilyApiClient.API.searchFamily(key)
        } else {
            FamilyApiClient.API.searchFamilyNext(url)
        }
    }
}
