package com.lorrenia.quasato.general.recorder.effect

import android.app.Activity
import android.content.pm.PackageManager
import androidx.core.app.ActivityCompat
import androidx.core.content.ContextCompat

/**
 * Asks an activity's user for the runtime permissions that a page needs (the live room's
 * microphone, camera and storage) and tells the page what was granted; the activity hands its
 * permission results to onRequestPermissionsResult.
 */
class PermissionHelper private constructor(
    private var activity: Activity?,
    private var callback: PermissionCallback?,
    private val permissions: Array<out String>
) {

    interface PermissionCallback {
        /** The request ended; [permissionsGranted] holds what the user allowed (maybe not all). */
        fun onPermissionsGranted(permissionsGranted: Set<String>)

        /** The user refused them all and the system will not ask again. */
        fun onPermissionsDenied()
    }

    /** Whether every permission asked for is held. */
    fun isGranted(): Boolean {
        val context = activity ?: return false
        return permissions.all { ContextCompat.checkSelfPermission(context, it) == PackageManager.PERMISSION_GRANTED }
    }

    /** Whether the system would still ask for one of the permissions. */
    fun shouldShowRationale(): Boolean {
        val context = activity ?: return false
        return permissions.any { ActivityCompat.shouldShowRequestPermissionRationale(context, it) }
    }

    fun requestPermissions() {
        activity?.let { ActivityCompat.requestPermissions(it, permissions, REQUEST_CODE) }
    }

    fun onRequestPermissionsResult(requestCode: Int, permissions: Array<out String>, grantResults: IntArray) {
        if (requestCode != REQUEST_CODE) return
        val listener = callback ?: return
        val granted = permissions.filterIndexed { i, _ -> grantResults.getOrNull(i) == PackageManager.PERMISSION_GRANTED }.toSet()
        if (granted.isEmpty() && permissions.isNotEmpty() && !shouldShowRationale()) {
            listener.onPermissionsDenied()
        } else {
            listener.onPermissionsGranted(granted)
        }
    }

    /** Lets go of the activity and the callback: later results are not told. */
    fun release() {
        activity = null
        callback = null
    }

    companion object {
        private const val REQUEST_CODE = 5203

        @JvmStatic
        fun create(activity: Activity, callback: PermissionCallback, vararg permissions: String): PermissionHelper =
            PermissionHelper(activity, callback, permissions)
    }
}
