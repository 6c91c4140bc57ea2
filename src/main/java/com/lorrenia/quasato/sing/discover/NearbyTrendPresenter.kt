/*
 * Supplies trend list data for a sing-page tab, adding the device location to the request and, on
 * the recommend tab, one-time query parameters. A LocationFetcher is created from the fragment's
 * activity on attach and released on detach. loadDataFlow is the entry point: on the nearby tab it
 * first waits for a location fetch limited to five seconds, then re-enters itself, and the second
 * pass takes the plain load path. getDataObservable builds the URL and passes latitude and
 * longitude, using 0.0 for each when no location is known.
 */
package com.lorrenia.quasato.sing.discover

import com.lorrenia.common.location.LocationFetcher
import com.lorrenia.common.location.LocationInfo
import com.lorrenia.common.utils.LocationPermissionUtils
import com.lorrenia.framework.App
import com.lorrenia.framework.preferences.AppPreferences
import com.lorrenia.quasato.trend.adapter2.TrendContract
import com.lorrenia.quasato.trend.bean.TrendResponseModel
import com.lorrenia.quasato.trend.page.TrendLifecycleProvider
import com.lorrenia.quasato.trend.page.TrendPageOptions
import com.lorrenia.quasato.trend.subpage.TrendTabBasePresenter
import io.reactivex.Observable
import io.reactivex.Observer
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.CompositeDisposable
import io.reactivex.disposables.Disposable
import io.reactivex.schedulers.Schedulers
import java.util.concurrent.TimeUnit

/**
 * 演唱頁附近Presenter
 */
class NearbyTrendPresenter : TrendTabBasePresenter() {

    private var locationHelper: LocationFetcher? = null
    private var location: LocationInfo? = null
    private var firstRequest = true

    override fun attachView(view: TrendContract.TrendView) {
        super.attachView(view)
        // Without an activity no helper is created, so loadDataFlow later skips the location step
        // entirely.
        view.getFragment()?.activity?.let {
            locationHelper = LocationFetcher(it)
        }
    }

    override fun detachView(retainInstance: Boolean) {
        super.detachView(retainInstance)
        locationHelper?.release()
    }

    override fun getLifecycleTransformer(): TrendLifecycleProvider {
        return TrendLifecycleProvider(TrendPageOptions(false, false, true))
    }

    override fun getDataObservable(): Observable<TrendResponseModel> {
        var url = trendTab?.callback
        // appendFirstParam runs first and the ad parameters are appended to its result; for
        // example, "/s" becomes "/s?is_first=true" and then "/s?is_first=true&sm_id=7&ad_type=2".
        if (trendTab?.key == "recommend") {
            url = createTipModel(appendFirstParam(trendTab?.callback))
        }
        return mHttpClient.fetchSingSubpageNew(url, location?.latitude ?: 0.0, location?.longitude ?: 0.0)
    }

    private fun createTipModel(url: String?): String? {
        if (url == null) return null
        var appUrl = url
        val adContentType = AppPreferences.adContentType
        val adContentId = AppPreferences.adContentId
        // The ad parameters are added only when both preferences are non-empty, and both are
        // cleared before use, so they go out on a single request.
        if (adContentType.isNotEmpty() && adContentId.isNotEmpty()) {
            AppPreferences.adContentId = ""
            AppPreferences.adContentType = ""
            appUrl =
                if (appUrl.contains("?")) "$appUrl&sm_id=$adContentId&ad_type=$adContentType" else "$appUrl?sm_id=$adContentId&ad_type=$adContentType"
        }
        return appUrl
    }

    private fun appendFirstParam(url: String?): String? {
        if (url == null) return null
        // firstRequest is cleared on every call, so only the first recommend-tab request carries
        // is_first=true.
        val first = firstRequest
        firstRequest = false
        var trendUrl = url
        if (first) {
            trendUrl =
                if (trendUrl.contains("?")) "$trendUrl&is_first=$first" else "$trendUrl?is_first=$first"
        }
        return trendUrl
    }

    /**
     * The list's load (the base's loadData, which uses the cache when isMore is true), after the
     * location on the nearby tab.
     */
    fun loadDataFlow(isMore: Boolean) {
        //请求tab数据的时候等待location有结果
        if (locationHelper != null && location == null && isNearbyTab) {
            // Without an available helper or location permission, the list loads at once with no
            // location, which sends 0.0 coordinates.
            if (locationHelper?.isAvailable != true || !LocationPermissionUtils.hasPermission(view?.getFragment()?.activity
                    ?: App.INSTANCE)
            ) {
                loadData(isMore)
                return
            }
            loadLocation(isMore)
        } else {
            loadData(isMore)
        }
    }

    private fun loadLocation(isMore: Boolean) {
        val subscription = CompositeDisposable()
        try {
            locationHelper?.run {
                // Location results are observed on the main thread before the list load is
                // re-entered.
                fetchLocation(5, TimeUnit.SECONDS)
                    ?.subscribeOn(Schedulers.io())
                    ?.observeOn(AndroidSchedulers.mainThread())
                    ?.subscribe(object : Observer<LocationInfo> {
                        override fun onSubscribe(d: Disposable) {
                            subscription.add(d)
                        }

                        override fun onNext(locationInfo: LocationInfo) {
                            // Re-entering loadDataFlow with a location set, or with the helper
                            // cleared, takes the plain load branch, so it does not fetch again.
                            location = locationInfo
                            if (location == null) {
                                locationHelper = null
                            }
                            loadDataFlow(isMore)
                        }

                        // On failure the helper is released, and it is dropped when no location
                        // was obtained, so the retry goes straight to loadData without
                        // coordinates.
                        override fun onError(e: Throwable) {
                            locationHelper?.release()
                            subscription.dispose()
                            if (location == null) {
                                locationHelper = null
                            }
                            loadDataFlow(isMore)
                        }

                        override fun onComplete() {
                            locationHelper?.release()
                            subscription.dispose()
                        }

                    })
            }
        } catch (e: Exception) {
            e.printStackTrace()
            loadDataFlow(isMore)
        }
    }


    /**
     * The view gets a copy of mModels plus one footer: a loading row while hasMore2 is true,
     * otherwise a no-more row when models exist, and no footer for an empty list.
     */
    override fun notifyModelChanged(isMore: Boolean) {
        val list = ArrayList<Any>()
        list.addAll(mModels)
        if (hasMore2()) {
            list.add(mLoadingMoreModel)
        } else if (hasModels()) {
            list.add(mNoMoreModel)
        }
        view?.appendItems(list, isMore)
    }

    val isNearbyTab: Boolean
        get() {
            return trendTab?.key == "nearby"
        }

    override fun getSourceName(): String {
        // The tab key is lowercased, and a missing tab or key yields "library:main".
        return "library:${trendTab?.key?.lowercase() ?: "main"}"
    }

    companion object
}
