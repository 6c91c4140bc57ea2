/*
 * Plugs the system notices source into MessageListPresenter by supplying three things: the view
 * contract class, the client's system message fetch and a cache key. The key is the aggregate
 * system endpoint address.
 */
package com.lorrenia.quasato.message.feed

import com.lorrenia.quasato.message.bean.MessageResponseBean
import com.lorrenia.quasato.message.contract.InboxListContract
import com.lorrenia.quasato.message.utils.MessageUrls
import com.lorrenia.quasato.nativead.NativeAdInserter
import io.reactivex.Observable

/**
 * The system notices list (unread before read, a line under the last of each group).
 */
class SystemMessagePresenter @JvmOverloads constructor(adPager: NativeAdInserter? = null) : MessageListPresenter(adPager) {

    override fun getViewClass(): Class<*> = InboxListContract.InboxListView::class.java

    /**
     * hasCache is handed to the client fetch as is.
     */
    override fun onLoadData(hasCache: Boolean): Observable<MessageResponseBean> = mHttpClient.fetchSystemMessages(hasCache)

    /**
     * Computed on each read from the current endpoint, not cached in a field.
     */
    override val cacheKey: String
        get() = MessageUrls.endpoints.getAggregateSystemUrl()
}
