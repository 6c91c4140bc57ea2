/*
 * Supplies searched users in one of two modes chosen by args. With searchAll false, the first page
 * comes from searchAtUser and later pages from loadMoreSearchAtData with nextPageUrl, both mapped
 * by AtUserMapper. With searchAll true, searchAllUser is called with a page number and
 * SearchResultMapper stores that number as the callback.
 */
package com.lorrenia.quasato.contentclassify.atuser.data

import com.lorrenia.quasato.QuasaToApplication
import com.lorrenia.quasato.api.QuasatoApiClient
import com.lorrenia.quasato.general.list.DataSource
import com.lorrenia.quasato.general.list.PageResponse
import com.lorrenia.quasato.user.model.BaseUserModel
import io.reactivex.Observable
import io.reactivex.functions.Function

/**
 * @Description 搜索
 */
class AtUserSearchSource : DataSource<BaseUserModel> {
    private val httpClient: QuasatoApiClient = QuasaToApplication.getApplicationComponent().httpClient

    // args: [0] stage name to search, [1] whether to search all users, [2] page
    override fun fetch(isFirst: Boolean, nextPageUrl: String?, vararg args: Any): Observable<PageResponse<BaseUserModel>> {
        // A missing or non-String first argument returns an error Observable instead of throwing,
        // so the failure reaches the subscriber.
        val search = (args.takeIf { it.isNotEmpty() && it[0] is String }?.get(0) as? String) ?: return Observable.error(RuntimeException("StageName must not be null!!!"))
        // A missing or non-Boolean second argument selects the at-user mode.
        val searchAll = args.getOrNull(1) as? Boolean ?: false
        return if (searchAll) {
            // A missing or non-Int page is requested as page 1.
            val page = args.getOrNull(2) as? Int
            // This inner return leaves fetch directly, so the AtUserMapper at the end never
            // applies to this branch.
            return httpClient.api()
                    .searchAllUser(search, page ?: 1)
                    .map(SearchResultMapper(page))
        } else {
            if (isFirst) {
                httpClient.api()
                        .searchAtUser(search)
            } else {
                httpClient.api()
                        .loadMoreSearchAtData(nextPageUrl)
            }
        }.map(AtUserMapper)
    }

    private object AtUserMapper : Function<AtUserListModel, PageResponse<BaseUserModel>> {
        override fun apply(it: AtUserListModel): PageResponse<BaseUserModel> =
                PageResponse<BaseUserModel>().also { pg ->
                    pg.items = it.users
                    pg.callback = it.nextPageUrl
                }
    }
    private class SearchResultMapper(private val page: Int?) : Function<List<BaseUserModel>, PageResponse<BaseUserModel>> {
        override fun apply(it: List<BaseUserModel>): PageResponse<BaseUserModel> =
                PageResponse<BaseUserModel>().also { pg ->
                    pg.items = it
                    // The callback is the page that was passed in, as text; for example page 2
                    // gives "2", while a missing page gives "null" even though page 1 was
                    // requested.
                    pg.callback = page.toString()
                }
    }
}
