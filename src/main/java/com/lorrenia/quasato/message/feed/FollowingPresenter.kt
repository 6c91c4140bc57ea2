/*
 * Presenter for the following messages inbox list. It binds to InboxListView, loads data through
 * fetchFollowingMessage, and uses the following URL as its cache key. Its NativeAdInserter is
 * forwarded to the base presenter.
 */
package com.lorrenia.quasato.message.feed

import com.lorrenia.quasato.message.bean.MessageResponseBean
import com.lorrenia.quasato.message.contract.InboxListContract
import com.lorrenia.quasato.message.utils.MessageUrls
import com.lorrenia.quasato.nativead.NativeAdInserter
import io.reactivex.Observable

class FollowingPresenter(adPager: NativeAdInserter) :
    MessageListPresenter(adPager) {

    override fun getViewClass(): Class<*> {
        return InboxListContract.InboxListView::class.java
    }

    override fun onLoadData(hasCache: Boolean): Observable<MessageResponseBean> {
        return mHttpClient.fetchFollowingMessage(hasCache)
    }

    override val cacheKey: String
        get() = MessageUrls.endpoints.getFollowingUrl()

}
