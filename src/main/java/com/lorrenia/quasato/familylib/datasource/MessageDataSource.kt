/*
 * Supplies pages of family application messages straight from the shared http client, with no
 * mapping. The first page comes from the familyMessage endpoint and later pages from the next-page
 * url passed in.
 */
package com.lorrenia.quasato.familylib.datasource

import com.lorrenia.quasato.common.httpClient
import com.lorrenia.quasato.general.list.DataSource
import com.lorrenia.quasato.general.list.PageResponse
import com.lorrenia.quasato.message.model.system.MessageFamilyApplicationModel
import io.reactivex.Observable

class MessageDataSource : DataSource<MessageFamilyApplicationModel> {

    override fun fetch(isFirst: Boolean, url: String?, vararg args: Any): Observable<PageResponse<MessageFamilyApplicationModel>> {
        return if (isFirst) {
            fetchFamilyMessage()
        } else {
            httpClient.api().getFamilyMessageNext(url)
        }
    }

    private fun fetchFamilyMessage(): Observable<PageResponse<MessageFamilyApplicationModel>> {
        return httpClient.api().familyMessage
    }
}
