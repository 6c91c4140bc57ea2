/*
 * Presenter for the aggregated fans inbox list. It binds to InboxListView, fetches through
 * fetchFanMessages and caches under the aggregate fans URL. Unlike the comments presenter, it
 * gives the base class no ad inserter.
 */
package com.lorrenia.quasato.message.feed

import com.lorrenia.quasato.message.bean.MessageResponseBean
import com.lorrenia.quasato.message.contract.InboxListContract
import com.lorrenia.quasato.message.utils.MessageUrls
import io.reactivex.Observable

class AggregateFansPresenter : MessageListPresenter() {

    override fun getViewClass(): Class<*> {
        return InboxListContract.InboxListView::class.java
    }


    override fun onLoadData(hasCache: Boolean): Observable<MessageResponseBean> {
        return mHttpClient.fetchFanMessages(hasCache)
    }

    override val cacheKey: String
        get() = MessageUrls.endpoints.getAggregateFansUrl()

}
