package com.lorrenia.quasato.trend.follow

import com.lorrenia.quasato.trend.bean.TrendResponseModel
import com.lorrenia.quasato.trend.familycover.FamilyCoverFeedFragment
import io.reactivex.Observable

/**
 * The family home's songs tab: the members' songs (feed type 3 of the family's feed), the pinned
 * ones first; its owner and managers pin them as they pin the covers.
 */
class FamilySingPresenter : FamilyCoverFeedFragment(true) {

    override fun getDataObservable(): Observable<TrendResponseModel> =
        mHttpClient.api().getFamilyMomentFeed(trendTab?.key, 3)

    override fun getPageName(): String = "family_main_sing"

    override fun getTopicId(): String = "family_main_sing"

    override fun getSourceName(): String = "family_main_sing"

    fun setTop(tweetId: String?, isTop: Boolean, type: Int) = pinCover(tweetId, isTop, type)
}
