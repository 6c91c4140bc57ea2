/*
 * Presenter for the aggregated comments inbox list. It binds to InboxListView, loads data through
 * fetchCommentMessages, and uses the aggregate comments URL as its cache key. The NativeAdInserter
 * it receives is handed straight to the base presenter.
 */
package com.lorrenia.quasato.message.feed

import com.lorrenia.quasato.message.bean.MessageResponseBean
import com.lorrenia.quasato.message.contract.InboxListContract
import com.lorrenia.quasato.message.utils.MessageUrls
import com.lorrenia.quasato.nativead.NativeAdInserter
import io.reactivex.Observable

class AggregateCommentsPresenter(adPager: NativeAdInserter) :
    MessageListPresenter(adPager) {

    override fun getViewClass(): Class<*> {
        return InboxListContract.InboxListView::class.java
    }


    override fun onLoadData(hasCache: Boolean): Observable<MessageResponseBean> {
        // hasCache is passed through unchanged to the client call.
        return mHttpClient.fetchCommentMessages(hasCache)
    }

    override val cacheKey: String
        get() = MessageUrls.endpoints.getAggregateCommentsUrl()

}
