/*
 * Loads the popular-moments feed for an optional label through the shared tab presenter base. A
 * pending ad content id and type, kept in app preferences, are passed along once and then cleared.
 * The first request is marked as a first load. The built list adds a loading-more or no-more
 * footer after the models.
 */
package com.lorrenia.quasato.trend.subpage

import com.lorrenia.framework.preferences.AppPreferences
import com.lorrenia.quasato.general.recorder.effect.RecorderUrlUtils
import com.lorrenia.quasato.trend.bean.TrendResponseModel
import com.lorrenia.quasato.trend.bean.TrendTabLabel
import com.lorrenia.quasato.trend.page.TrendLifecycleProvider
import com.lorrenia.quasato.trend.page.TrendPageOptions
import io.reactivex.Observable

class MomentPopPresenter : TrendTabBasePresenter() {
    var label: TrendTabLabel? = null

    private var firstLoad = true

    override fun getLifecycleTransformer(): TrendLifecycleProvider {
        return TrendLifecycleProvider(TrendPageOptions(needStay = false, needTopicImpr = false, exposure = true))
    }

    override fun getDataObservable(): Observable<TrendResponseModel> {
        val adContentType = AppPreferences.instance.adContentType
        val adContentId = AppPreferences.instance.adContentId
        AppPreferences.instance.hasLoadPopular = true
        // Only the first call sends true; every later call sends null, because firstLoad is
        // cleared right after.
        val isFirstLoadData = if (firstLoad) true else null
        firstLoad = false

        // The ad pair is used only when both values are non-empty, and it is cleared before the
        // request, so it goes out once.
        return if (adContentType.isNotEmpty() && adContentId.isNotEmpty()) {
            AppPreferences.instance.adContentId = ""
            AppPreferences.instance.adContentType = ""
            httpClient.fetchMomentPopular(label?.labelId, label?.labelType, adContentId, adContentType, isFirstLoadData)
        } else {
            httpClient.fetchMomentPopular(label?.labelId, label?.labelType, null, null, isFirstLoadData)
        }
    }

    /**
     * Reads and clears the same preference pair as getDataObservable, so whichever of the two runs
     * first takes the ad values and the other sees them empty.
     */
    override fun getCallback(): String? {
        val adContentType = AppPreferences.instance.adContentType
        val adContentId = AppPreferences.instance.adContentId
        if (adContentType.isNotEmpty() && adContentId.isNotEmpty()) {
            AppPreferences.instance.adContentId = ""
            AppPreferences.instance.adContentType = ""

            super.getCallback()?.let {
                // For example, a callback with sm_id and ad_type values gets both appended as
                // parameters; a null base callback falls through to return null.
                return RecorderUrlUtils.appendParams(it, "sm_id", adContentId, "ad_type", adContentType)
            }
        }
        return super.getCallback()
    }

    override fun notifyModelChanged(refresh: Boolean) {
        val list = ArrayList<Any>()
        list.addAll(models)
        // A list with no models and nothing more to load gets no footer at all, leaving it empty.
        if (hasMore()) {
            list.add(loadingMoreModel)
        } else if (hasModels()) {
            list.add(noMoreModel)
        }
        view?.appendItems(list, refresh)
    }
}
