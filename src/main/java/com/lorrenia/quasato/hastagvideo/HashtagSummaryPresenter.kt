/*
 * Loads hashtag summaries through fetchHashtagSummary and turns the inherited model list into the
 * items the view shows, with a trailing footer.
 */
package com.lorrenia.quasato.hastagvideo

import com.lorrenia.common.component.CommonFooterComponent.NoMoreDataItem
import com.lorrenia.common.component.LoadMoreComponent
import com.lorrenia.common.component.LoadingItemComponent
import com.lorrenia.quasato.hastagvideo.model.HashtagSummaryViewModel
import com.lorrenia.quasato.trend.bean.TrendResponseModel
import com.lorrenia.quasato.trend.page.TrendLifecycleProvider
import com.lorrenia.quasato.trend.page.TrendPageOptions
import com.lorrenia.quasato.trend.subpage.TrendTabBasePresenter
import io.reactivex.Observable

class HashtagSummaryPresenter : TrendTabBasePresenter() {
    /**
     * Pages of this feed keep no pinned posts first.
     */
    override fun getLifecycleTransformer() = TrendLifecycleProvider(TrendPageOptions(needStay = false))

    override fun notifyModelChanged(isLoadMore: Boolean) {
        val tempList = mutableListOf<Any>()
        val resultList = mutableListOf<Any>()
        tempList.addAll(mModels)
        // Footer choice: a loading item while hasMore2() is true, a no-more item when there are
        // models but no more pages, and no footer for an empty list.
        when {
            hasMore2() -> {
                tempList.add(mLoadingMoreModel)
            }
            hasModels() -> {
                tempList.add(mNoMoreModel)
            }
        }

        // Only hashtag summary models and the three footer types pass; any other model in mModels
        // is dropped before display.
        resultList.addAll(
                tempList.filter {
                    when (it) {
                        is HashtagSummaryViewModel, is LoadMoreComponent.Model, is NoMoreDataItem, is LoadingItemComponent.Model -> return@filter true
                        else -> return@filter false
                    }
                }
        )

        view?.appendItems(resultList, false)
    }

    override fun getDataObservable(): Observable<TrendResponseModel> {
        return mHttpClient.fetchHashtagSummary()
    }
}
