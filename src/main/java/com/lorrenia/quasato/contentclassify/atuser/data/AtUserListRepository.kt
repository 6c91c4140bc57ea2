/*
 * Supplies pages of users for the at-user list. The first page comes from the atUserList request
 * through RxCache's cache-then-network transformer under ALL_AT_LIST, and later pages come from
 * loadMoreSearchAtData with the given nextPageUrl. Both paths are mapped by UserListMapper into a
 * PageResponse whose callback carries the next-page value.
 */
package com.lorrenia.quasato.contentclassify.atuser.data

import com.google.gson.reflect.TypeToken
import com.lorrenia.framework.utils.rx.RxCache
import com.lorrenia.quasato.QuasaToApplication
import com.lorrenia.quasato.api.QuasatoApiClient
import com.lorrenia.quasato.general.list.DataSource
import com.lorrenia.quasato.general.list.PageResponse
import com.lorrenia.quasato.user.model.BaseUserModel
import io.reactivex.Observable
import io.reactivex.functions.Function

class AtUserListRepository : DataSource<BaseUserModel> {

    private val httpClient: QuasatoApiClient = QuasaToApplication.getApplicationComponent().httpClient

    companion object {
        /**
         * Cache key for the first page; pages loaded later are not cached.
         */
        const val ALL_AT_LIST = "key_at_user_list"
    }

    class AtUserListTypeToken : TypeToken<List<BaseUserModel>>()

    private object UserListMapper : Function<AtUserListModel, PageResponse<BaseUserModel>> {
        /**
         * Null users or a null nextPageUrl are copied through as null.
         */
        override fun apply(it: AtUserListModel): PageResponse<BaseUserModel> =
                PageResponse<BaseUserModel>().also { pg ->
                    pg.items = it.users
                    pg.callback = it.nextPageUrl
                }
    }

    /**
     * args is ignored here; isFirst alone picks the source, so a first fetch never uses
     * nextPageUrl.
     */
    override fun fetch(isFirst: Boolean, nextPageUrl: String?, vararg args: Any): Observable<PageResponse<BaseUserModel>> {
        return if (isFirst) {
            httpClient.api()
                    .atUserList
                    .compose(RxCache.cacheThenNetworkTransformer(ALL_AT_LIST, object : TypeToken<AtUserListModel>() {}.type))
        } else {
            httpClient.api().loadMoreSearchAtData(nextPageUrl)
        }.map(UserListMapper)
    }
}
