package com.lorrenia.quasato.trend.subpage

import com.lorrenia.quasato.QuasaToApplication
import com.lorrenia.quasato.trend.bean.TrendResponseModel
import com.lorrenia.quasato.trend.bean.TrendTabLabel
import com.lorrenia.quasato.trend.page.TrendLifecycleProvider
import com.lorrenia.quasato.trend.page.TrendPageOptions
import io.reactivex.Observable

/**
 * The presenter of the Popular tab: the tab's feed until a label (a chip above the feed) is chosen,
 * then the popular posts of that label.
 */
class TrendPopularPresenter : TrendTabBasePresenter() {

    private var label: TrendTabLabel? = null

    fun getLabel(): TrendTabLabel? = label

    fun setLabel(label: TrendTabLabel?) {
        this.label = label
    }

    /** Loads the list again; cache: from the cached page where there is one. */
    fun requestData(cache: Boolean) {
        loadData(cache)
    }

    override fun getDataObservable(): Observable<TrendResponseModel> {
        val selected = label ?: return super.getDataObservable()
        return QuasaToApplication.getAppComponent().apiClient
            .fetchMomentPopular(selected.labelId?.toIntOrNull(), selected.labelType, null, null, null)
    }

    /** Each label's page is cached apart. */
    override fun getRequestPath(): String = super.getRequestPath() + (label?.let { "_${it.labelType}_${it.labelId}" } ?: "")

    override fun getLifecycleTransformer(): TrendLifecycleProvider =
        TrendLifecycleProvider(TrendPageOptions(needStay = false, exposure = true))
}
