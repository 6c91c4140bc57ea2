/*
 * Forwards trend list load and refresh events to TrendLogger, copying each parameter map; loads
 * use the plain card report and refreshes use the flushing variant.
 */
package com.lorrenia.quasato.trend.tweetaction

import com.lorrenia.quasato.trend.TrendLogger
import com.lorrenia.quasato.trend.adapter3.TrendDataCallback

class TrendLogParams(private var currentPageName: String, private var sourceName: String) : TrendDataCallback {
    override fun onLoaded(logParams: Map<String, Any?>) {
        TrendLogger.reportCardDataSource(logParams.toMutableMap(), currentPageName, sourceName)
    }

    override fun onRefreshed(logParams: Map<String, Any?>) {
        TrendLogger.reportCardDataSourceAndFlush(logParams.toMutableMap(), currentPageName, sourceName)
    }

}
