/*
 * Supplies TrendTabBasePresenter with a feed of posts matching a keyword for one target user,
 * using searchProfileFeed for the data and fixed "moments_search" page and source names.
 */
package com.lorrenia.quasato.profile.presenter

import com.lorrenia.quasato.trend.bean.TrendResponseModel
import com.lorrenia.quasato.trend.page.TrendLifecycleProvider
import com.lorrenia.quasato.trend.page.TrendPageOptions
import com.lorrenia.quasato.trend.subpage.TrendTabBasePresenter
import io.reactivex.Observable

class ProfileSearchFeedPresenter(private var keyWord: String = "", private var targetUid: String = "") : TrendTabBasePresenter() {

    /**
     * Built once at construction and includes the current time in milliseconds, so each presenter
     * instance reports its own request path even for the same keyword.
     */
    private val feedKey = "profile_search_" + keyWord + "?: tweet_" + System.currentTimeMillis()


    override fun getLifecycleTransformer(): TrendLifecycleProvider {
        return TrendLifecycleProvider(TrendPageOptions(true));

    }

    override fun getDataObservable(): Observable<TrendResponseModel> {
        return mHttpClient.searchProfileFeed(keyWord, targetUid)
    }

    override fun getRequestPath(): String {
        return feedKey
    }

    override fun getPageName(): String {
        return "moments_search"
    }

    override fun getSourceName(): String {
        return "moments_search"
    }

}
