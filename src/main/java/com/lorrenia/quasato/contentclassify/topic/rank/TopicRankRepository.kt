package com.lorrenia.quasato.contentclassify.topic.rank

import com.lorrenia.quasato.QuasaToApplication
import com.lorrenia.quasato.api.QuasatoApiClient
import com.lorrenia.quasato.general.bean.TopicModel
import com.lorrenia.quasato.general.list.DataSource
import com.lorrenia.quasato.general.list.PageResponse
import io.reactivex.Observable

class TopicRankRepository : DataSource<TopicModel> {

    private val httpClient: QuasatoApiClient = QuasaToApplication.getApplicationComponent().httpClient

    override fun fetch(isFirstFetch: Boolean, source: String?, vararg args: Any): Observable<PageResponse<TopicModel>> {
        // The first fetch uses the topic rank call and every later page uses the load-more call on
        // the cursor url.
        // Both map to the same PageResponse.
        return when (isFirstFetch) {
            true -> httpClient.api().topicRank
            false -> httpClient.api().loadMoreTopicRank(source)
        }.map(ResponseMapper::mapResponse)
    }

    private object ResponseMapper {

        fun mapResponse(response: TopicRankResponseModel): PageResponse<TopicModel> {
            val pageResponse = PageResponse<TopicModel>()
            // Topics may be null. Items and callback are copied as received, with no filtering.
            pageResponse.items = response.topics
            pageResponse.callback = response.callback
            return pageResponse
        }
    }

}
