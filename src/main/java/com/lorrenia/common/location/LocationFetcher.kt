/*
 * Wraps LocationManager in a one-shot Observable. On subscribe, requestLocation checks the
 * providers and the permission and emits the newest cached fix if there is one. Otherwise it
 * registers one listener for a single update from each enabled provider and emits whichever fix
 * arrives first. Pending listeners sit in a locked list so that disposal or stop can unregister
 * them. The other fetch methods and release only delegate.
 */
package com.lorrenia.common.location

import android.annotation.SuppressLint
import android.content.Context
import android.location.Location
import android.location.LocationListener
import android.location.LocationManager
import android.os.Bundle
import android.os.Looper
import com.lorrenia.common.utils.LocationPermissionUtils
import io.reactivex.Observable
import java.util.concurrent.TimeUnit

/**
 * Gets the device's location once: the newest last-known fix of the enabled providers, else the first
 * fix that a provider reports within the given time. Emits nothing and completes when no provider is
 * enabled or the app may not read the location; fails with a TimeoutException when no fix came in time.
 */
class LocationFetcher(context: Context) {

    private val appContext: Context = context.applicationContext ?: context
    private val manager: LocationManager? = appContext.getSystemService(Context.LOCATION_SERVICE) as? LocationManager
    /**
     * Listeners still waiting for a fix. Every access to this list locks on it.
     */
    private val listeners = ArrayList<LocationListener>()

    /** Whether a location provider is switched on. */
    val isEnabled: Boolean
        get() = enabledProviders().isNotEmpty()

    val isAvailable: Boolean
        get() = isEnabled

    @SuppressLint("MissingPermission")
    fun requestLocation(timeout: Long, unit: TimeUnit): Observable<LocationInfo> {
        // With no location service the method returns an empty stream at once, with no timeout
        // applied.
        val lm = manager ?: return Observable.empty()
        return Observable.create<LocationInfo> { emitter ->
            val providers = enabledProviders()
            if (providers.isEmpty() || !LocationPermissionUtils.hasLocationPermission(appContext)) {
                emitter.onComplete()
                return@create
            }
            // Of several cached fixes, the one with the largest time wins: a network fix at time
            // 1000 beats a GPS fix at 900.
            val last = providers.mapNotNull { lm.getLastKnownLocation(it) }.maxByOrNull { it.time }
            if (last != null) {
                emitter.onNext(last.toInfo())
                emitter.onComplete()
                return@create
            }
            val listener = object : LocationListener {
                override fun onLocationChanged(location: Location) {
                    // The first fix unregisters the listener from every provider, so a later fix
                    // from another provider is not delivered.
                    removeListener(this)
                    // Nothing is emitted once a timeout or unsubscribe has disposed the emitter.
                    if (!emitter.isDisposed) {
                        emitter.onNext(location.toInfo())
                        emitter.onComplete()
                    }
                }

                override fun onStatusChanged(provider: String?, status: Int, extras: Bundle?) {}
                override fun onProviderEnabled(provider: String) {}
                override fun onProviderDisabled(provider: String) {}
            }
            synchronized(listeners) { listeners.add(listener) }
            // Disposal, including the one caused by the timeout, unregisters the listener.
            emitter.setCancellable { removeListener(listener) }
            for (provider in providers) {
                // Callbacks come on the main looper, so the calling thread needs no looper of its
                // own.
                lm.requestSingleUpdate(provider, listener, Looper.getMainLooper())
            }
        }.timeout(timeout, unit)
    }

    fun getLocation(timeout: Long, unit: TimeUnit): Observable<LocationInfo> = requestLocation(timeout, unit)

    fun fetchLocation(timeout: Long, unit: TimeUnit): Observable<LocationInfo> = requestLocation(timeout, unit)

    /** Stops the requests that still wait for a fix. */
    fun stop() {
        // The loop runs over a copy, because removeListener changes the list.
        val pending = synchronized(listeners) { ArrayList(listeners) }
        pending.forEach { removeListener(it) }
    }

    fun release() = stop()

    private fun removeListener(listener: LocationListener) {
        synchronized(listeners) { listeners.remove(listener) }
        manager?.removeUpdates(listener)
    }

    private fun enabledProviders(): List<String> {
        val lm = manager ?: return emptyList()
        // Only GPS and network are checked, and a provider whose check throws counts as disabled.
        return listOf(LocationManager.GPS_PROVIDER, LocationManager.NETWORK_PROVIDER)
            .filter { runCatching { lm.isProviderEnabled(it) }.getOrDefault(false) }
    }

    /**
     * Only the coordinates are set; the name, city parts and address stay null.
     */
    private fun Location.toInfo() = LocationInfo(latitude, longitude)
}
