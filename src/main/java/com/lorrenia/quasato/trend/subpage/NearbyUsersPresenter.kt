/*
 * Loads nearby users for the device's location before the tab's list is enabled for refresh.
 * attachView creates a location fetcher when the view is a Fragment with an activity, and
 * detachView stops it. setRefreshEnabled holds back the base call until a location arrives or the
 * lookup gives up. Then the base call runs with the coordinates, or with 0.0 for each when none is
 * known. A pending recommended-user id from preferences is sent with the first request after it is
 * set and then cleared.
 */
package com.lorrenia.quasato.trend.subpage

import com.lorrenia.common.location.LocationFetcher
import com.lorrenia.common.location.LocationInfo
import com.lorrenia.common.utils.LocationPermissionUtils
import com.lorrenia.framework.App
import com.lorrenia.framework.preferences.AppPreferences
import com.lorrenia.quasato.trend.adapter2.TrendContract
import com.lorrenia.quasato.trend.bean.TrendResponseModel
import com.lorrenia.quasato.trend.page.TrendLifecycleProvider
import com.lorrenia.quasato.trend.page.TrendPageOptions
import io.reactivex.Observable
import io.reactivex.Observer
import java.util.concurrent.TimeUnit

/**
 * 附近用户的界面实现
 *
 */
class NearbyUsersPresenter : TrendTabBasePresenter() {

    private var fetcher: LocationFetcher? = null
    private var location: LocationInfo? = null

    /**
     * If the view is not a Fragment, or has no activity yet, fetcher stays null and refresh never
     * waits for a location.
     */
    override fun attachView(viewer: TrendContract.TrendView) {
        super.attachView(viewer)
        (viewer as? androidx.fragment.app.Fragment)?.activity?.let {
            fetcher = LocationFetcher(it)
        }
    }

    override fun detachView(autoClearData: Boolean) {
        super.detachView(autoClearData)
        // Stops any location lookup still running once the view is gone.
        fetcher?.stop()
    }

    override fun getDataObservable(): Observable<TrendResponseModel> {
        // The recommended id is cleared as soon as it is read, so only one request uses the cursor
        // variant.
        return if (AppPreferences.instance.adNearbyRecommendUserId.isNotEmpty()) {
            val adUid = AppPreferences.instance.adNearbyRecommendUserId
            AppPreferences.instance.adNearbyRecommendUserId = ""
            // A missing location is sent as longitude 0.0 and latitude 0.0.
            mHttpClient.fetchNearbyUsersWithCursor(location?.longitude ?: 0.0, location?.latitude
                    ?: 0.0, adUid)
        } else {
            mHttpClient.fetchNearbyUsers(location?.longitude ?: 0.0, location?.latitude ?: 0.0)
        }
    }

    override fun getLifecycleTransformer(): TrendLifecycleProvider {
        return TrendLifecycleProvider(TrendPageOptions(needStay = true))
    }

    override fun setRefreshEnabled(enable: Boolean) {
        val f = fetcher
        // With no fetcher or an already known location, refresh is enabled at once. Otherwise a
        // lookup runs first, but only if the fetcher is enabled and location permission is
        // granted.
        if (f == null || location != null) {
            super.setRefreshEnabled(enable)
        } else {
            if (f.isEnabled && LocationPermissionUtils.hasLocationPermission((view as? androidx.fragment.app.Fragment)?.activity
                            ?: App.INSTANCE)) {
                requestLocationThenLoad(enable)
            } else {
                super.setRefreshEnabled(enable)
            }
        }
    }

    private fun requestLocationThenLoad(enable: Boolean) {
        val disposables = io.reactivex.disposables.CompositeDisposable()
        try {
            // Waits up to 5 seconds for a location and delivers results on io threads, so the
            // later setRefreshEnabled call also runs there.
            fetcher?.requestLocation(5L, TimeUnit.SECONDS)?.subscribeOn(io.reactivex.schedulers.Schedulers.io())?.observeOn(io.reactivex.schedulers.Schedulers.io())
                    ?.subscribe(object : Observer<LocationInfo> {
                        override fun onSubscribe(disposable: io.reactivex.disposables.Disposable) {
                            disposables.add(disposable)
                        }

                        override fun onNext(info: LocationInfo) {
                            location = info
                            if (info == null) fetcher = null
                            // With location now set, this re-entry takes the first branch of
                            // setRefreshEnabled and calls the base method.
                            setRefreshEnabled(enable)
                        }

                        override fun onError(t: Throwable) {
                            fetcher?.stop()
                            disposables.dispose()
                            // Clearing fetcher when no location arrived makes the re-entry take
                            // the first branch instead of starting another lookup.
                            if (location == null) fetcher = null
                            setRefreshEnabled(enable)
                        }

                        override fun onComplete() {
                            fetcher?.stop()
                            disposables.dispose()
                        }
                    })
        } catch (e: Exception) {
            e.printStackTrace()
            // Same as the error path: with fetcher null the next setRefreshEnabled call goes
            // straight to the base method.
            if (location == null) fetcher = null
            setRefreshEnabled(enable)
        }
    }
}
