package com.lorrenia.quasato.general.recorder.effect

import android.content.pm.PackageManager
import androidx.core.content.ContextCompat
import androidx.fragment.app.Fragment

/**
 * Asks a fragment's user for the runtime permissions that a page needs (the microphone and
 * storage for singing), and tells the page what was granted.
 */
class RuntimePermissionsHelper private constructor(
    private val fragment: Fragment,
    private val listener: PermissionListener,
    private val permissions: Array<out String>
) {

    interface PermissionListener {
        /** The request ended; [permissionsGranted] holds what the user allowed (maybe not all). */
        fun onPermissionsGranted(permissionsGranted: MutableSet<String>)

        /** The user refused them all and the system will not ask again. */
        fun onPermissionDenied()
    }

    fun hasPermissions(): Boolean {
        val context = fragment.context ?: return false
        return permissions.all { ContextCompat.checkSelfPermission(context, it) == PackageManager.PERMISSION_GRANTED }
    }

    /** Whether the system would still ask for one of the missing permissions. */
    fun shouldShowRationale(): Boolean = permissions.any { fragment.shouldShowRequestPermissionRationale(it) }

    fun requestPermissions() {
        fragment.requestPermissions(permissions, REQUEST_CODE)
    }

    fun onRequestResult(requestCode: Int, permissions: Array<String>, grantResults: IntArray) {
        if (requestCode != REQUEST_CODE) return
        val granted = permissions.filterIndexed { i, _ -> grantResults.getOrNull(i) == PackageManager.PERMISSION_GRANTED }.toMutableSet()
        if (granted.isEmpty() && permissions.isNotEmpty() && !shouldShowRationale()) {
            listener.onPermissionDenied()
        } else {
            listener.onPermissionsGranted(granted)
        }
    }

    companion object {
        private const val REQUEST_CODE = 5202

        @JvmStatic
        fun create(fragment: Fragment, listener: PermissionListener, vararg permissions: String): RuntimePermissionsHelper =
            RuntimePermissionsHelper(fragment, listener, permissions)
    }
}
