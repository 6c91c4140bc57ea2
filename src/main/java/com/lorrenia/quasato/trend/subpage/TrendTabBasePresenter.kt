/*
 * Base presenter for trend tabs. It fetches more items from the tab's callback and derives the
 * request path and topic and tab keys from the tab key, using "main" when there is no tab or key.
 */
package com.lorrenia.quasato.trend.subpage

import com.lorrenia.quasato.trend.adapter2.TrendBaseListPresenter
import com.lorrenia.quasato.trend.bean.TrendResponseModel
import com.lorrenia.quasato.trend.tabchannel.TabCategory
import com.lorrenia.quasato.uploader.util.ChecksumUtil
import io.reactivex.Observable

abstract class TrendTabBasePresenter : TrendBaseListPresenter() {

    var trendTab: TabCategory? = null

    override fun getDataObservable(): Observable<TrendResponseModel> {
        // A null tab or callback is passed on as null.
        return mHttpClient.fetchTrendMore(trendTab?.callback)
    }

    /**
     * When the checksum is null, the current time in milliseconds is used, so the path changes on
     * each call.
     */
    override fun getRequestPath(): String = ChecksumUtil.checksum("trend_tab_${trendTab?.key}")
            ?: System.currentTimeMillis().toString()

    override fun getTopicId(): String = trendTab?.key ?: "main"

    override fun getLowerCaseTabKey(): String = trendTab?.key?.lowercase() ?: "main"

    override fun getTabKey(): String = trendTab?.key ?: "main"
}
