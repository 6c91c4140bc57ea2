/*
 * Paging data source for billboard feeds. A refresh requests the URL that firstUrl supplies, and
 * later pages request the given offset. FeedMapper turns each TrendResponseModel into a
 * PageResponse holding the items and the response's callback value.
 */
package com.lorrenia.quasato.trend.subpage.billboard

import com.lorrenia.quasato.QuasaToApplication
import com.lorrenia.quasato.api.QuasatoApiClient
import com.lorrenia.quasato.general.list.DataSource
import com.lorrenia.quasato.general.list.PageResponse
import com.lorrenia.quasato.trend.bean.TrendResponseModel
import io.reactivex.Observable
import io.reactivex.functions.Function

class BillboardFeedLoader(private var firstUrl: () -> String) : DataSource<Any> {

    private val httpClient: QuasatoApiClient = QuasaToApplication.getApplicationComponent().httpClient

    /**
     * firstUrl is called again on every refresh, so a changed URL takes effect on the next
     * refresh.
     */
    override fun fetch(isRefresh: Boolean, offset: String?, vararg args: Any): Observable<PageResponse<Any>> {
       return (if (isRefresh) httpClient.fetchTrendFeed(firstUrl.invoke())
        else httpClient.fetchTrendFeed(offset))
            .map(FeedMapper(isRefresh))
    }

    internal class FeedMapper(private val withRule: Boolean) : Function<TrendResponseModel, PageResponse<Any>> {
        override fun apply(it: TrendResponseModel): PageResponse<Any> {
           return PageResponse<Any>().also { response ->
               val modelList = mutableListOf<Any>()
               // Only refresh pages start with a RuleTipModel holding the rule text. If feedList
               // is null, the page holds just that tip, or nothing at all.
               if (withRule) {
                   modelList.add(RuleTipModel(it.ruleContent))
               }
               it.feedList?.forEach { modelList.add(it) }
               response.items = modelList.toList()
               response.callback = it.callback
           }
        }
    }
}
