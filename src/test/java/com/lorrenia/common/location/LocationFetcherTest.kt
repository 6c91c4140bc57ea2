/*
 * Tests LocationFetcher and LocationPermissionUtils against Robolectric's shadow LocationManager,
 * with a plain Application as the app. Each test first sets which providers are on and which
 * location permissions are granted. It then checks what requestLocation emits or what the enabled
 * checks report.
 */
package com.lorrenia.common.location

import android.Manifest
import android.app.Application
import android.content.Context
import android.location.Location
import android.location.LocationManager
import org.robolectric.RuntimeEnvironment
import com.lorrenia.common.utils.LocationPermissionUtils
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import java.util.concurrent.TimeUnit

@RunWith(RobolectricTestRunner::class)
@Config(application = android.app.Application::class)
class LocationFetcherTest {

    /**
     * The location service is fetched from this same app that is passed to LocationFetcher.
     * Provider states and last-known fixes set on its shadow are the device state for every test.
     */
    private val app: Application = RuntimeEnvironment.getApplication()
    private val manager = app.getSystemService(Context.LOCATION_SERVICE) as LocationManager

    private fun enableNetworkProvider() {
        // With GPS off, the network provider is the only enabled source, so the fix set on it is
        // the one requestLocation can return.
        shadowOf(manager).setProviderEnabled(LocationManager.GPS_PROVIDER, false)
        shadowOf(manager).setProviderEnabled(LocationManager.NETWORK_PROVIDER, true)
    }

    @Test
    fun theNewestKnownFixIsEmittedOnceThePermissionIsGranted() {
        enableNetworkProvider()
        // Only the coarse permission is granted, which is enough for hasLocationPermission to
        // report true.
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_COARSE_LOCATION)
        shadowOf(manager).setLastKnownLocation(LocationManager.NETWORK_PROVIDER, Location(LocationManager.NETWORK_PROVIDER).apply {
            latitude = 48.2
            longitude = 16.37
            time = 1000L
        })
        assertTrue(LocationPermissionUtils.hasLocationPermission(app))
        // test() subscribes and assertComplete checks at once, without waiting. So the fix must be
        // emitted and the stream completed during subscription, well before the 5-second limit.
        val fixes = LocationFetcher(app).requestLocation(5, TimeUnit.SECONDS).test()
        fixes.assertComplete()
        // single() also fails if more than one fix was emitted. The delta of 1e-9 allows for
        // floating-point rounding.
        assertEquals(48.2, fixes.values().single().latitude!!, 1e-9)
        assertEquals(16.37, fixes.values().single().longitude!!, 1e-9)
    }

    @Test
    fun withoutThePermissionNothingIsReadAndTheRequestEndsEmpty() {
        enableNetworkProvider()
        shadowOf(app).denyPermissions(Manifest.permission.ACCESS_COARSE_LOCATION, Manifest.permission.ACCESS_FINE_LOCATION)
        assertFalse(LocationPermissionUtils.isLocationPermissionGranted(app))
        // Without permission the request completes with no value and no error, as assertComplete
        // and assertNoValues check.
        LocationFetcher(app).requestLocation(5, TimeUnit.SECONDS).test().assertComplete().assertNoValues()
    }

    @Test
    fun withNoProviderOnTheServiceCountsAsOff() {
        // With both GPS and network off, the service counts as disabled for both the utility and
        // the fetcher.
        shadowOf(manager).setProviderEnabled(LocationManager.GPS_PROVIDER, false)
        shadowOf(manager).setProviderEnabled(LocationManager.NETWORK_PROVIDER, false)
        assertFalse(LocationPermissionUtils.isLocationServiceEnabled(app))
        assertFalse(LocationFetcher(app).isEnabled)
    }
}
