/*
 * Forwards live-recommendation tag clicks, exposures and item clicks to TrendLogger, adding the
 * follow source and page name fixed at construction.
 */
package com.lorrenia.quasato.trend.tweetaction

import com.lorrenia.quasato.trend.TrendLogger
import com.lorrenia.quasato.trend.adapter3.TrendLiveRecommendAdapter

class SourcedEventReporter(private var followSource: String? = "", private var currentPageName: String? = "") : TrendLiveRecommendAdapter.LiveRecommendListener {

    override fun onLiveTagClick(currentPageName: String?, followSource: String?) {
        // The parameters shadow the fields: the callback's values go first, and this.followSource
        // and this.currentPageName supply the stored ones.
        TrendLogger.reportCardWithSourceAsync(currentPageName, followSource, this.followSource, this.currentPageName)
    }

    override fun onLiveExposed(position: Int?, trendingRoomSectionId: Long?) {
        // Exposure uses the async reporter; the item click below uses the synchronous one with the
        // same arguments.
        TrendLogger.reportRoomSubItemAsync(position, trendingRoomSectionId, followSource, currentPageName)
    }

    override fun onLiveItemClick(position: Int?, trendingRoomSectionId: Long?) {
        TrendLogger.reportRoomSubItem(position, trendingRoomSectionId, followSource, currentPageName)
    }
}
