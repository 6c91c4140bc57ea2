package com.lorrenia.quasato.common

import android.annotation.SuppressLint
import android.content.Context
import android.location.Location
import android.location.LocationListener
import android.location.LocationManager
import android.os.Bundle
import android.os.Looper
import com.lorrenia.framework.network.kit.ApiSubscriber
import com.lorrenia.framework.network.converter.EmptyResponse
import com.lorrenia.quasato.QuasaToApplication
import com.lorrenia.quasato.bean.LocationBean
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.schedulers.Schedulers

/**
 * Sends the device's position to the server (for nearby users and content). [upload] sends the
 * last position the system knows; [requestLocation] asks for a fresh one and sends it when it
 * arrives. Without the location permission or a provider nothing is sent. The callback hears of
 * each position the server took.
 */
class LocationUploader(context: Context) {

    /** Told when a position was sent. */
    interface Callback {
        fun onLocationUploaded()
    }

    private val appContext = context.applicationContext
    private val locationManager = appContext.getSystemService(Context.LOCATION_SERVICE) as LocationManager?
    private var callback: Callback? = null
    private var subscriber: ApiSubscriber<EmptyResponse>? = null

    private val listener = object : LocationListener {
        override fun onLocationChanged(location: Location) {
            locationManager?.removeUpdates(this)
            send(location)
        }

        override fun onStatusChanged(provider: String?, status: Int, extras: Bundle?) {}

        override fun onProviderEnabled(provider: String) {}

        override fun onProviderDisabled(provider: String) {}
    }

    fun setCallback(callback: Callback?) {
        this.callback = callback
    }

    /** Sends the last known position, if the system has one. */
    @SuppressLint("MissingPermission")
    fun upload() {
        val manager = locationManager ?: return
        val location = try {
            PROVIDERS.filter { manager.isProviderEnabled(it) }
                .mapNotNull { manager.getLastKnownLocation(it) }
                .maxByOrNull { it.time }
        } catch (e: SecurityException) {
            null
        }
        location?.let { send(it) }
    }

    /** Asks for one fresh position and sends it when it arrives. */
    @SuppressLint("MissingPermission")
    fun requestLocation() {
        val manager = locationManager ?: return
        val provider = PROVIDERS.firstOrNull { manager.isProviderEnabled(it) } ?: return
        try {
            manager.requestSingleUpdate(provider, listener, Looper.getMainLooper())
        } catch (e: SecurityException) {
            // Without the permission there is nothing to send.
        }
    }

    /** Stops waiting for a position and for the server. */
    fun release() {
        locationManager?.removeUpdates(listener)
        subscriber?.disposable?.dispose()
        subscriber = null
    }

    private fun send(location: Location) {
        subscriber?.disposable?.dispose()
        val newSubscriber = object : ApiSubscriber<EmptyResponse>() {
            override fun onData(data: EmptyResponse?) {
                callback?.onLocationUploaded()
            }

            override fun onNetworkError() {}

            override fun showError(code: Int, message: String?) {}

            override fun onFinish() {}
        }
        subscriber = newSubscriber
        QuasaToApplication.getAppComponent().getApiClient().getApiService()
            .uploadUserLocation(LocationBean(location.latitude, location.longitude))
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe(newSubscriber)
    }

    companion object {
        private val PROVIDERS = listOf(LocationManager.NETWORK_PROVIDER, LocationManager.GPS_PROVIDER)
    }
}
