package com.lorrenia.common.location

import android.content.Context
import android.location.Address
import android.location.Geocoder
import io.reactivex.Observable
import java.io.IOException
import java.util.concurrent.TimeUnit

/**
 * Places for a post's location: the places around the device (its fix from [LocationFetcher],
 * looked up with the system's [Geocoder]), places found by a keyword, and the coordinates of a place
 * known only by name. The Google Places source is not in this build, so [isGooglePlace] is false
 * and every list comes from the Geocoder.
 */
class LocationClient(context: Context) {

    private val appContext: Context = context.applicationContext ?: context
    private val fetcher = LocationFetcher(appContext)

    /** Whether the places come from Google Places (not in this build). */
    val isGooglePlace: Boolean = false

    /** Warms the Google Places source; there is none here, so it completes at once. */
    fun preloadGooglePlace(timeout: Long, unit: TimeUnit): Observable<List<LocationInfo>> = Observable.empty()

    /** The places at the device's position; empty when no fix came (no provider or no permission). */
    fun nearbyLocations(timeout: Long, unit: TimeUnit): Observable<List<LocationInfo>> =
        fetcher.requestLocation(timeout, unit)
            .map { fix -> lookUp { it.getFromLocation(fix.latitude ?: 0.0, fix.longitude ?: 0.0, MAX_RESULTS) } }
            .defaultIfEmpty(emptyList())

    /** The places whose names match the keyword. */
    fun searchLocations(keyword: String): Observable<List<LocationInfo>> =
        Observable.fromCallable { lookUp { it.getFromLocationName(keyword, MAX_RESULTS) } }

    /** The place with its coordinates, found by its name and city parts; fails when none is found. */
    fun resolveLocation(location: LocationInfo): Observable<LocationInfo> =
        Observable.fromCallable {
            val query = listOfNotNull(location.name, location.subCity, location.city)
                .filter { it.isNotBlank() }.joinToString(", ")
            val found = lookUp { it.getFromLocationName(query, 1) }.firstOrNull()
                ?: throw IOException("no place found for $query")
            LocationInfo(location.name, location.city, location.subCity, found.latitude, found.longitude,
                found.address ?: location.address)
        }

    /** Stops a fix that is still awaited. */
    fun release() = fetcher.release()

    private fun lookUp(query: (Geocoder) -> List<Address>?): List<LocationInfo> {
        if (!Geocoder.isPresent()) throw IOException("no geocoder on this device")
        return query(Geocoder(appContext)).orEmpty().map { it.toInfo() }
    }

    private fun Address.toInfo(): LocationInfo {
        val line = if (maxAddressLineIndex >= 0) getAddressLine(0) else null
        val title = featureName ?: thoroughfare ?: locality ?: line
        val area = listOfNotNull(subLocality, locality, adminArea, countryName).distinct()
            .filter { it != title }.joinToString(", ")
        return LocationInfo(line ?: title, title, area, latitude, longitude, line)
    }

    private companion object {
        const val MAX_RESULTS = 10
    }
}
