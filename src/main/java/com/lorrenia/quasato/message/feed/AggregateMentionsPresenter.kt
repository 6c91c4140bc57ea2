/*
 * Presenter for the aggregated mentions inbox list. It binds to InboxListView, loads data through
 * fetchMentionMessages, and uses the aggregate mentions URL as its cache key. Its NativeAdInserter
 * is forwarded to the base presenter.
 */
package com.lorrenia.quasato.message.feed

import com.lorrenia.quasato.message.bean.MessageResponseBean
import com.lorrenia.quasato.message.contract.InboxListContract
import com.lorrenia.quasato.message.utils.MessageUrls
import com.lorrenia.quasato.nativead.NativeAdInserter
import io.reactivex.Observable

class AggregateMentionsPresenter(adPager: NativeAdInserter) : MessageListPresenter(adPager) {

    override fun getViewClass(): Class<*> {
        return InboxListContract.InboxListView::class.java
    }


    override fun onLoadData(hasCache: Boolean): Observable<MessageResponseBean> {
        return mHttpClient.fetchMentionMessages(hasCache)
    }

    override val cacheKey: String
        get() = MessageUrls.endpoints.getAggregateMentionsUrl()
}
