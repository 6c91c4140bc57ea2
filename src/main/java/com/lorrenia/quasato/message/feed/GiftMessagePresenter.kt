/*
 * Plugs the gift message source into MessageListPresenter by supplying three things: the view
 * contract class, the client's gift fetch and a cache key. The key is the aggregate gift endpoint
 * address.
 */
package com.lorrenia.quasato.message.feed

import com.lorrenia.quasato.message.bean.MessageResponseBean
import com.lorrenia.quasato.message.contract.InboxListContract
import com.lorrenia.quasato.message.utils.MessageUrls
import com.lorrenia.quasato.nativead.NativeAdInserter
import io.reactivex.Observable

/**
 * The gifts list: gifts that the user's recordings got.
 */
class GiftMessagePresenter @JvmOverloads constructor(adPager: NativeAdInserter? = null) : MessageListPresenter(adPager) {

    override fun getViewClass(): Class<*> = InboxListContract.InboxListView::class.java

    /**
     * The hasCache flag is passed through to the client unchanged.
     */
    override fun onLoadData(hasCache: Boolean): Observable<MessageResponseBean> = mHttpClient.fetchGiftMessages(hasCache)

    override val cacheKey: String
        get() = MessageUrls.endpoints.getAggregateGiftUrl()
}
