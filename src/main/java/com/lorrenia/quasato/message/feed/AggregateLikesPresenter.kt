/*
 * Presenter for the aggregated likes inbox list. It binds to InboxListView, fetches through
 * fetchLikeMessages and caches under the aggregate likes URL. It uses the base class constructor
 * that takes no ad inserter.
 */
package com.lorrenia.quasato.message.feed

import com.lorrenia.quasato.message.bean.MessageResponseBean
import com.lorrenia.quasato.message.contract.InboxListContract
import com.lorrenia.quasato.message.utils.MessageUrls
import io.reactivex.Observable

class AggregateLikesPresenter : MessageListPresenter() {

    override fun getViewClass(): Class<*> {
        return InboxListContract.InboxListView::class.java
    }


    override fun onLoadData(hasCache: Boolean): Observable<MessageResponseBean> {
        return mHttpClient.fetchLikeMessages(hasCache)
    }

    override val cacheKey: String
        get() = MessageUrls.endpoints.getAggregateLikesUrl()

}
