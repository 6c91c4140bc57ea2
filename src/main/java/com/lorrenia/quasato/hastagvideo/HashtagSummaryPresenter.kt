package com.lorrenia.quasato.hastagvideo

import com.lorrenia.common.component.LoadMoreComponent.LoadMoreItem
import com.lorrenia.common.component.LoadingComponent.LoadingItem
import com.lorrenia.common.component.NoMoreDataComponent.NoMoreDataItem
import com.lorrenia.quasato.hastagvideo.model.HashtagSummaryViewModel
import com.lorrenia.quasato.trend.bean.TrendResponseModel
import com.lorrenia.quasato.trend.provider.TrendLifecycleProvider
import com.lorrenia.quasato.trend.provider.TrendPageOptions
import com.lorrenia.quasato.trend.subpage.TrendTabBasePresenter
import io.reactivex.Observable

class HashtagSummaryPresenter : TrendTabBasePresenter() {
    /**
     * Pages of this feed carry no group entries.
     */
    override fun getLifecycleProvider() = TrendLifecycleProvider(TrendPageOptions(hasGroup = false))

    /**
     * Rebuilds the whole list each time, ending with a loading row while more pages exist, else a
     * no-more row if any models are loaded.
     */
    override fun notifyModelChanged(isLoadMore: Boolean) {
        val tempList = mutableListOf<Any>()
        val resultList = mutableListOf<Any>()
        tempList.addAll(models)
        when {
            hasMore2() -> {
                tempList.add(loadingMoreModel)
            }
            hasModels() -> {
                tempList.add(noMoreModel)
            }
        }

        // Only hashtag summary rows and footer rows pass; every other model type is dropped.
        resultList.addAll(
                tempList.filter {
                    when (it) {
                        is HashtagSummaryViewModel, is LoadMoreItem, is NoMoreDataItem, is LoadingItem -> return@filter true
                        else -> return@filter false
                    }
                }
        )

        view?.appendItems(resultList, false)
    }

    override fun getDataObservable(): Observable<TrendResponseModel> {
        return mHttpClient.hashtagSummary
    }
}
