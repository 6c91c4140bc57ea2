package com.lorrenia.common.utils

import android.Manifest
import android.app.Activity
import android.app.AlertDialog
import android.content.ActivityNotFoundException
import android.content.Context
import android.content.Intent
import android.content.pm.PackageManager
import android.location.LocationManager
import android.net.Uri
import android.provider.Settings
import androidx.core.content.ContextCompat
import androidx.fragment.app.Fragment
import com.lorrenia.common.R

/**
 * Location permission and location service checks, and the ways to the settings where the user turns
 * them on.
 */
object LocationPermissionUtils {

    private val LOCATION_PERMISSIONS = arrayOf(Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION)

    /** Whether GPS or the network location is switched on. */
    @JvmStatic
    fun isLocationServiceEnabled(context: Context?): Boolean {
        val manager = context?.getSystemService(Context.LOCATION_SERVICE) as? LocationManager ?: return false
        return listOf(LocationManager.GPS_PROVIDER, LocationManager.NETWORK_PROVIDER)
            .any { runCatching { manager.isProviderEnabled(it) }.getOrDefault(false) }
    }

    @JvmStatic
    fun isLocationEnabled(context: Context?): Boolean = isLocationServiceEnabled(context)

    /** Whether the app may read the fine or the coarse location. */
    @JvmStatic
    fun isLocationPermissionGranted(context: Context?): Boolean {
        context ?: return false
        return LOCATION_PERMISSIONS.any { ContextCompat.checkSelfPermission(context, it) == PackageManager.PERMISSION_GRANTED }
    }

    @JvmStatic
    fun hasLocationPermission(context: Context?): Boolean = isLocationPermissionGranted(context)

    @JvmStatic
    fun hasPermission(context: Context?): Boolean = isLocationPermissionGranted(context)

    @JvmStatic
    fun requestPermission(activity: Activity, requestCode: Int) {
        androidx.core.app.ActivityCompat.requestPermissions(activity, LOCATION_PERMISSIONS, requestCode)
    }

    @JvmStatic
    fun requestPermission(fragment: Fragment, requestCode: Int) {
        fragment.requestPermissions(LOCATION_PERMISSIONS, requestCode)
    }

    /** Opens the app's page in the system settings, where the user grants a denied permission. */
    @JvmStatic
    @JvmOverloads
    fun openAppSettings(activity: Activity?, requestCode: Int = 0) {
        activity ?: return
        val intent = Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, Uri.fromParts("package", activity.packageName, null))
        try {
            activity.startActivityForResult(intent, requestCode)
        } catch (e: ActivityNotFoundException) {
            activity.startActivityForResult(Intent(Settings.ACTION_SETTINGS), requestCode)
        }
    }

    @JvmStatic
    @JvmOverloads
    fun goToSettings(activity: Activity?, requestCode: Int = 0) = openAppSettings(activity, requestCode)

    @JvmStatic
    fun openPermissionSettings(activity: Activity?, requestCode: Int) = openAppSettings(activity, requestCode)

    /** Opens the system's location settings, where the user switches the location service on. */
    @JvmStatic
    fun openLocationSettings(activity: Activity?, requestCode: Int) {
        activity ?: return
        try {
            activity.startActivityForResult(Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS), requestCode)
        } catch (e: ActivityNotFoundException) {
            openAppSettings(activity, requestCode)
        }
    }

    @JvmStatic
    fun showLocationSettings(activity: Activity?, requestCode: Int) = openLocationSettings(activity, requestCode)

    /** Tells the user that a permission was denied for good and offers the app's settings. */
    @JvmStatic
    fun showPermissionDialog(activity: Activity?, requestCode: Int) {
        if (activity == null || activity.isFinishing) return
        AlertDialog.Builder(activity)
            .setMessage(R.string.common_permission_denied)
            .setPositiveButton(R.string.common_go_settings) { _, _ -> openAppSettings(activity, requestCode) }
            .setNegativeButton(R.string.common_cancel, null)
            .show()
    }

    @JvmStatic
    fun showDeniedDialog(activity: Activity?, requestCode: Int) = showPermissionDialog(activity, requestCode)

    @JvmStatic
    fun showSettingsPrompt(activity: Activity?, requestCode: Int) = showPermissionDialog(activity, requestCode)
}
