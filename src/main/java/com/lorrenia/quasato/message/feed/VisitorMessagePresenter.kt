package com.lorrenia.quasato.message.feed

import com.lorrenia.quasato.message.bean.MessageResponseBean
import com.lorrenia.quasato.message.contract.InboxListContract
import com.lorrenia.quasato.message.model.base.BaseModel
import com.lorrenia.quasato.message.utils.MessageUrls
import io.reactivex.Observable

/**
 * The visitors list: who looked at the user's profile; the visitor rows come before the messages.
 */
class VisitorMessagePresenter : MessageListPresenter() {

    override fun getViewClass(): Class<*> = InboxListContract.InboxListView::class.java

    override fun onLoadData(hasCache: Boolean): Observable<MessageResponseBean> = mHttpClient.fetchVisitorMessages(hasCache)

    override val cacheKey: String
        get() = MessageUrls.endpoints.getVisitorUrl()

    /** The visitor rows of a page. */
    fun buildVisitorModels(response: MessageResponseBean): List<BaseModel> = response.visitorList.orEmpty()
}
