/*
 * Plugs the collaboration message source into MessageListPresenter by supplying three things: the
 * view contract class, the HTTP fetch for collaboration messages and a cache key. The key is the
 * aggregate collaboration endpoint address.
 */
package com.lorrenia.quasato.message.feed

import com.lorrenia.quasato.message.bean.MessageResponseBean
import com.lorrenia.quasato.message.contract.InboxListContract
import com.lorrenia.quasato.message.utils.MessageUrls
import com.lorrenia.quasato.nativead.NativeAdInserter
import io.reactivex.Observable

/**
 * The collab list: invitations to collabs and users who joined the user's collabs.
 */
class CollaborationMessagePresenter @JvmOverloads constructor(adPager: NativeAdInserter? = null) : MessageListPresenter(adPager) {

    override fun getViewClass(): Class<*> = InboxListContract.InboxListView::class.java

    /**
     * hasCache goes straight through to the client fetch unchanged.
     */
    override fun onLoadData(hasCache: Boolean): Observable<MessageResponseBean> = mHttpClient.fetchCollaborationMessages(hasCache)

    /**
     * Read from the endpoint on each access rather than stored, so it always matches the current
     * endpoint setting.
     */
    override val cacheKey: String
        get() = MessageUrls.endpoints.getAggregateCollaborationUrl()
}
