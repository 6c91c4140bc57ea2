/*
 * Gets the device location on request and uploads it, with at most one successful upload per
 * instance. requestLocation subscribes to LocationFetcher with an 8-second limit, keeps the latest
 * fix, and on completion calls uploadIfNeeded. That call posts the latitude and longitude, and a
 * successful response sets locationUploaded and notifies the optional Callback. Every subscription
 * goes into one CompositeDisposable, so the owner must call release when done, and the instance
 * cannot be reused afterwards because a disposed composite disposes anything added later.
 */
package com.lorrenia.quasato.common

import android.content.Context
import com.lorrenia.common.location.LocationFetcher
import com.lorrenia.common.location.LocationInfo
import com.lorrenia.framework.network.converter.EmptyResponse
import com.lorrenia.framework.network.kit.ApiSubscriber
import com.lorrenia.framework.utils.Logger
import com.lorrenia.framework.utils.rx.RxCache
import com.lorrenia.quasato.QuasaToApplication
import com.lorrenia.quasato.bean.LocationBean
import io.reactivex.Observer
import io.reactivex.disposables.CompositeDisposable
import io.reactivex.disposables.Disposable
import java.util.concurrent.TimeUnit

class LocationReporter(context: Context) {

    /**
     * Holds every subscription this class makes; it is cleared only by release.
     */
    private val mCompositeDisposable: CompositeDisposable by lazy { CompositeDisposable() }
    private val locationService = LocationFetcher(context)
    private val mHttpClient by lazy { QuasaToApplication.getApplicationComponent().api }

    /**
     * The latest fix received from onNext; only the value present at completion is uploaded.
     */
    private var location: LocationInfo? = null
    private var callback: Callback? = null
    /**
     * Set only after a successful upload; a failed upload leaves it false, so a later
     * requestLocation can try again.
     */
    private var locationUploaded = false

    /** 上报位置信息 */
    fun requestLocation() {
        // With location disabled nothing is fetched and the callback is never invoked.
        if (!locationService.isEnabled) return
        // If getLocation returns null, the safe calls skip subscribing entirely; the fetcher is
        // given a limit of 8 seconds.
        locationService.getLocation(8, TimeUnit.SECONDS)?.compose(RxCache.passThroughTransformer())?.subscribe(object : Observer<LocationInfo> {
            override fun onSubscribe(d: Disposable) {
                d?.let { mCompositeDisposable.add(it) }
            }

            override fun onComplete() {
                // Uploading waits for completion; if the stream ends in onError instead, the error
                // is only logged and nothing is sent.
                uploadIfNeeded()
            }

            override fun onNext(location: LocationInfo) {
                // Each emission overwrites the previous one, so with several fixes the last one
                // wins.
                this@LocationReporter.location = location
            }

            override fun onError(e: Throwable) {
                e?.apply { Logger.d(message ?: "") }
            }

        })
    }

    private fun uploadIfNeeded() {
        if (location == null) {
            return
        }
        if (!locationUploaded) {
            uploadLocation()
        }
    }

    private fun uploadLocation() {
        // Copied into a local so the null check and the reads below use the same value.
        val location = location ?: return
        val locationBean = LocationBean()
        locationBean.latitude = location.latitude
        locationBean.longitude = location.longitude
        val subscriber = object : ApiSubscriber<EmptyResponse>() {
            override fun onSuccess(emptyResponse: EmptyResponse) {
                Logger.d("upload location success")
                // The flag is set before the callback runs, so the callback already sees the
                // uploaded state.
                locationUploaded = true
                callback?.onLocationUploaded()
            }

            override fun onFinish() {
            }

            override fun showError(errorCode: Int, error: String?) {
                // Server errors are only logged and network errors are ignored; in both cases
                // locationUploaded stays false.
                error?.apply { Logger.d("upload location fail: $this") }
            }

            override fun onNetworkError() {
            }
        }
        mHttpClient.apiService.uploadUserLocation(locationBean).compose(RxCache.passThroughTransformer()).subscribe(subscriber)
        // Adding the subscriber's disposable lets release cancel an upload that is still running.
        mCompositeDisposable.add(subscriber.disposable)
    }

    fun setCallback(callback: Callback?) {
        this.callback = callback
    }

    fun release() {
        // After release the fetcher is stopped and the callback is dropped, so no notification can
        // arrive later.
        locationService.release()
        callback = null
        mCompositeDisposable.dispose()
    }

    interface Callback {
        fun onLocationUploaded()
    }


    companion object {
        private const val oneDayMillis = 1000 * 60 * 60 * 24L
    }
}
