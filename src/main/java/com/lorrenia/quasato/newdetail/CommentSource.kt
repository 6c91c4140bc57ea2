package com.lorrenia.quasato.newdetail

import com.lorrenia.quasato.QuasaToApplication
import com.lorrenia.quasato.general.list.DataSource
import com.lorrenia.quasato.general.list.PageResponse
import io.reactivex.Observable

/**
 * The comments of the content item [smId], a page at a time: the first page from /comment/comments,
 * the next ones from the address that the page before gave. Each page's count goes to [receiver].
 */
open class CommentSource(private val smId: String, private val receiver: DetailDataReceiver) : DataSource<Any> {

    override fun fetch(isRefresh: Boolean, callback: String?, vararg args: Any): Observable<PageResponse<Any>> {
        val api = QuasaToApplication.getApplicationComponent().api.apiService
        val request = if (isRefresh || callback.isNullOrEmpty()) api.getContentCommentList(smId)
        else api.getContentCommentListNext(callback)
        return request.map { resp ->
            receiver.onCommentCount(resp.comments?.size ?: 0, !resp.next.isNullOrEmpty())
            PageResponse<Any>().apply {
                items = resp.comments
                this.callback = resp.next
            }
        }
    }
}
