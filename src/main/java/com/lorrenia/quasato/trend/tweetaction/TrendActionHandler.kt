/*
 * Hot-topic listener that opens a clicked topic's URL through UrlRouter and sends topic show and
 * report events to TrendLogger, tagged with pageTag and sourceId. Both are mutable, so each
 * callback reads their current values.
 */
package com.lorrenia.quasato.trend.tweetaction

import android.content.Context
import com.lorrenia.framework.utils.UrlRouter
import com.lorrenia.quasato.api.QuasatoApiClient
import com.lorrenia.quasato.trend.TrendLogger
import com.lorrenia.quasato.trend.adapter3.TrendHotTopicDelegate

class TrendActionHandler(var pageTag: String?, var sourceId: String?, private val httpClient: QuasatoApiClient) : TrendHotTopicDelegate.TrendHotTopicListener {
    override fun onTopicClick(ctx: Context, url: String?) {
        // A null URL is ignored.
        url?.let { UrlRouter.openUrl(ctx, it) }
    }

    override fun onTopicShow(hashTagId: String?, hashTagName: String?) {
        TrendLogger.reportCardWithSourceAsync(hashTagId, hashTagName, pageTag, sourceId)
    }

    override fun onTopicReport(reportBuilder: MutableMap<String?, Any?>) {
        TrendLogger.reportSubItem(reportBuilder, pageTag, sourceId)
    }
}
